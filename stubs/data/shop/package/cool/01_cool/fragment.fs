precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D texture;
void main() {
    vec4 c = texture2D(texture, vTextureCoord);
    gl_FragColor = vec4(clamp(vec3(c.r * 0.88, c.g * 1.0, c.b * 1.14), 0.0, 1.0), c.a);
}
