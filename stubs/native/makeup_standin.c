/*
 * Stand-in for the native face and makeup engines (not the real engines): libfacebeautify_4,
 * libFacialOutline and libmakeup are built from this file so that com.cydelor.engine.MakeUpEngine
 * and com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine run. It detects no face by itself;
 * given a face box it lays the 77 outline points on an ellipse in that box. Makeup parts are
 * blended over the face's box by their alpha; beauty levels whiten (mode 2), soften (mode 3),
 * slim the face (mode 4), enlarge the eyes (mode 5), warm the face's colour (mode 6), lighten and
 * smooth the skin below the eyes (eye bags, mode 7; dark circles, mode 8), brighten the eyes (mode 9),
 * whiten the teeth (mode 10), smooth freckles (mode 11) and narrow the nose (mode 12).
 * Pixels go through Bitmap.getPixels/setPixels.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>

#define POINTS 77
#define MODES 13

typedef struct {
    int w, h;
    jint *src;
    jint *work;
    int outline[POINTS * 2];
    int has_outline;
    int face[4]; /* left, top, right, bottom */
    int has_face;
    int level[MODES];
    int eyes[4]; /* eye1 x, y, eye2 x, y, from the face set or guessed in its box */
    int mouth[2]; /* x, y, as the eyes */
} Engine;

static jint *read_pixels(JNIEnv *env, jobject bmp, int *w, int *h) {
    jclass cls = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jintArray arr = (*env)->NewIntArray(env, (*w) * (*h));
    if (arr == NULL) return NULL;
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           arr, 0, *w, 0, 0, *w, *h);
    jint *px = malloc(sizeof(jint) * (size_t) (*w) * (*h));
    (*env)->GetIntArrayRegion(env, arr, 0, (*w) * (*h), px);
    (*env)->DeleteLocalRef(env, arr);
    return px;
}

/* Writes the pixels into bmp, over the part of it that both share. */
static void write_pixels(JNIEnv *env, jobject bmp, const jint *px, int w, int h) {
    if (bmp == NULL || px == NULL) return;
    int bw, bh;
    jclass cls = (*env)->GetObjectClass(env, bmp);
    bw = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    bh = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    int cw = bw < w ? bw : w, ch = bh < h ? bh : h;
    jintArray arr = (*env)->NewIntArray(env, cw * ch);
    jint *row = malloc(sizeof(jint) * (size_t) cw * ch);
    for (int y = 0; y < ch; y++) memcpy(row + y * cw, px + y * w, sizeof(jint) * cw);
    (*env)->SetIntArrayRegion(env, arr, 0, cw * ch, row);
    free(row);
    jboolean mutable_ = (*env)->CallBooleanMethod(env, bmp, (*env)->GetMethodID(env, cls, "isMutable", "()Z"));
    if (mutable_) {
        (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                               arr, 0, cw, 0, 0, cw, ch);
    } else {
        /* a native engine writes into any bitmap, as the platform's own pixel setter does */
        jclass bc = (*env)->FindClass(env, "android/graphics/Bitmap");
        jfieldID ptr = (*env)->GetFieldID(env, bc, "mNativePtr", "J");
        jmethodID set = (*env)->GetStaticMethodID(env, bc, "nativeSetPixels", "(J[IIIIIII)V");
        if (ptr != NULL && set != NULL) {
            (*env)->CallStaticVoidMethod(env, bc, set, (*env)->GetLongField(env, bmp, ptr), arr, 0, cw, 0, 0, cw, ch);
        } else {
            (*env)->ExceptionClear(env);
        }
    }
    (*env)->DeleteLocalRef(env, arr);
}

/* Handles are slots in this table (1-based), so a handle used after its engine was freed finds
   nothing instead of freed memory. */
#define MAX_ENGINES 64
static Engine *engines[MAX_ENGINES];

static Engine *engine_of(jlong handle) {
    if (handle < 1 || handle > MAX_ENGINES) return NULL;
    return engines[handle - 1];
}

static jlong engine_new(JNIEnv *env, jobject bmp) {
    if (bmp == NULL) return 0;
    int slot = -1;
    for (int i = 0; i < MAX_ENGINES; i++) {
        if (engines[i] == NULL) { slot = i; break; }
    }
    if (slot < 0) return 0;
    Engine *e = calloc(1, sizeof(Engine));
    e->src = read_pixels(env, bmp, &e->w, &e->h);
    if (e->src == NULL) { free(e); return 0; }
    e->work = malloc(sizeof(jint) * (size_t) e->w * e->h);
    memcpy(e->work, e->src, sizeof(jint) * (size_t) e->w * e->h);
    engines[slot] = e;
    return slot + 1;
}

static void engine_free(jlong handle) {
    Engine *e = engine_of(handle);
    if (e == NULL) return;
    engines[handle - 1] = NULL;
    free(e->src);
    free(e->work);
    free(e);
}

/* The 77 outline points on an ellipse inside the face box. */
static void lay_outline(Engine *e) {
    double cx = (e->face[0] + e->face[2]) / 2.0, cy = (e->face[1] + e->face[3]) / 2.0;
    double rx = (e->face[2] - e->face[0]) / 2.0, ry = (e->face[3] - e->face[1]) / 2.0;
    for (int i = 0; i < POINTS; i++) {
        double a = 2.0 * M_PI * i / POINTS;
        e->outline[2 * i] = (int) lround(cx + rx * cos(a));
        e->outline[2 * i + 1] = (int) lround(cy + ry * sin(a));
    }
    e->has_outline = 1;
}

static void read_rect(JNIEnv *env, jobject rect, int out[4]) {
    jclass cls = (*env)->GetObjectClass(env, rect);
    out[0] = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "left", "I"));
    out[1] = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "top", "I"));
    out[2] = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "right", "I"));
    out[3] = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "bottom", "I"));
}

static void write_points(JNIEnv *env, jobjectArray points, const int *xy, int count) {
    if (points == NULL) return;
    jclass pc = (*env)->FindClass(env, "android/graphics/Point");
    jmethodID ctor = (*env)->GetMethodID(env, pc, "<init>", "(II)V");
    int n = (*env)->GetArrayLength(env, points);
    for (int i = 0; i < n && i < count; i++) {
        jobject p = (*env)->NewObject(env, pc, ctor, xy[2 * i], xy[2 * i + 1]);
        (*env)->SetObjectArrayElement(env, points, i, p);
        (*env)->DeleteLocalRef(env, p);
    }
}

/* Blends a material over the face's box, scaled to it (nearest pixel), by its alpha times a. */
static void blend_part(JNIEnv *env, Engine *e, jobject material, float a) {
    if (material == NULL || !e->has_outline) return;
    int l = e->w, t = e->h, r = 0, b = 0;
    for (int i = 0; i < POINTS; i++) {
        int x = e->outline[2 * i], y = e->outline[2 * i + 1];
        if (x < l) l = x;
        if (x > r) r = x;
        if (y < t) t = y;
        if (y > b) b = y;
    }
    if (l < 0) l = 0;
    if (t < 0) t = 0;
    if (r >= e->w) r = e->w - 1;
    if (b >= e->h) b = e->h - 1;
    if (r <= l || b <= t) return;
    int mw, mh;
    jint *m = read_pixels(env, material, &mw, &mh);
    if (m == NULL || mw <= 0 || mh <= 0) { free(m); return; }
    for (int y = t; y <= b; y++) {
        int my = (y - t) * mh / (b - t + 1);
        for (int x = l; x <= r; x++) {
            int mx = (x - l) * mw / (r - l + 1);
            unsigned int s = (unsigned int) m[my * mw + mx], d = (unsigned int) e->work[y * e->w + x];
            float k = ((s >> 24) & 0xff) / 255.0f * a;
            if (k <= 0) continue;
            if (k > 1) k = 1;
            unsigned int out = d & 0xff000000u;
            for (int sh = 0; sh <= 16; sh += 8) {
                float c = ((d >> sh) & 0xff) * (1 - k) + ((s >> sh) & 0xff) * k;
                out |= ((unsigned int) (c + 0.5f) & 0xff) << sh;
            }
            e->work[y * e->w + x] = (jint) out;
        }
    }
    free(m);
}

static float part_alpha(JNIEnv *env, jobject ele) {
    if (ele == NULL) return 1.0f;
    jclass cls = (*env)->GetObjectClass(env, ele);
    jfieldID f = (*env)->GetFieldID(env, cls, "alpha", "F");
    if (f == NULL) { (*env)->ExceptionClear(env); return 1.0f; }
    return (*env)->GetFloatField(env, ele, f);
}

/* ---- com.cydelor.engine.MakeUpEngine ---- */

JNIEXPORT jlong JNICALL Java_com_cydelor_engine_MakeUpEngine_init(JNIEnv *env, jobject self, jobject bmp) {
    return engine_new(env, bmp);
}

JNIEXPORT jint JNICALL Java_com_cydelor_engine_MakeUpEngine_detectFace(JNIEnv *env, jobject self, jobject ctx,
        jlong handle, jobjectArray outline, jobject fastFace, jintArray arrayFace, jobjectArray features, jint open) {
    Engine *e = engine_of(handle);
    if (e == NULL || fastFace == NULL) return 0; /* finds no face without a box */
    read_rect(env, fastFace, e->face);
    e->has_face = 1;
    lay_outline(e);
    write_points(env, outline, e->outline, POINTS);
    if (arrayFace != NULL && (*env)->GetArrayLength(env, arrayFace) >= 4) {
        jint box[4] = {e->face[0], e->face[1], e->face[3], e->face[2]}; /* left, top, bottom, right */
        (*env)->SetIntArrayRegion(env, arrayFace, 0, 4, box);
    }
    return 1;
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_setFace(JNIEnv *env, jclass cls, jlong handle,
        jobject face, jintArray features) {
    Engine *e = engine_of(handle);
    if (e == NULL || face == NULL) return;
    read_rect(env, face, e->face);
    e->has_face = 1;
    lay_outline(e);
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_faceBeaty(JNIEnv *env, jobject self, jlong handle) {
}

JNIEXPORT jint JNICALL Java_com_cydelor_engine_MakeUpEngine_unInit(JNIEnv *env, jobject self, jlong handle) {
    engine_free(handle);
    return 0;
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_makeupFirstLut(JNIEnv *env, jobject self, jlong handle,
        jobject lut) {
    Engine *e = engine_of(handle);
    if (e == NULL) return;
    memcpy(e->work, e->src, sizeof(jint) * (size_t) e->w * e->h); /* each template starts from the photo */
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_makeupFacePart(JNIEnv *env, jobject self, jlong handle,
        jobject bmp, jobject ele) {
    Engine *e = engine_of(handle);
    if (e == NULL) return;
    blend_part(env, e, bmp, part_alpha(env, ele));
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_makeupFacePartWithDst(JNIEnv *env, jobject self,
        jlong handle, jobject bmp, jobject ele, jobject dst) {
    Engine *e = engine_of(handle);
    if (e == NULL) return;
    blend_part(env, e, bmp, part_alpha(env, ele));
    write_pixels(env, dst, e->work, e->w, e->h);
}

/* MakeUpEngine hands the photo to write into first and the last LUT second. */
JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_makeupLastLut(JNIEnv *env, jobject self, jlong handle,
        jobject out, jobject lut) {
    Engine *e = engine_of(handle);
    if (e == NULL) return;
    write_pixels(env, out, e->work, e->w, e->h);
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_makeupLastLutWithOutDst(JNIEnv *env, jobject self,
        jlong handle, jobject lut) {
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_restorepng(JNIEnv *env, jclass cls, jobject bmp) {
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_getOri(JNIEnv *env, jclass cls, jlong handle, jobject bmp) {
    Engine *e = engine_of(handle);
    if (e != NULL) write_pixels(env, bmp, e->src, e->w, e->h);
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_getDst(JNIEnv *env, jclass cls, jlong handle, jobject bmp) {
    Engine *e = engine_of(handle);
    if (e != NULL) write_pixels(env, bmp, e->work, e->w, e->h);
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_refineFacialLandmark(JNIEnv *env, jobject self,
        jlong handle, jobjectArray base, jobjectArray target, jint count) {
    Engine *e = engine_of(handle);
    if (e == NULL || target == NULL) return;
    jclass pc = (*env)->FindClass(env, "android/graphics/Point");
    jfieldID fx = (*env)->GetFieldID(env, pc, "x", "I"), fy = (*env)->GetFieldID(env, pc, "y", "I");
    int n = (*env)->GetArrayLength(env, target);
    for (int i = 0; i < n && i < count && i < POINTS; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, target, i);
        if (p == NULL) continue;
        e->outline[2 * i] = (*env)->GetIntField(env, p, fx);
        e->outline[2 * i + 1] = (*env)->GetIntField(env, p, fy);
        (*env)->DeleteLocalRef(env, p);
    }
    e->has_outline = 1;
    /* the points now in force are the ones the caller's base array holds */
    if (base != NULL) write_points(env, base, e->outline, POINTS);
}

/* ---- com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine ---- */

JNIEXPORT jlong JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_init(JNIEnv *env, jclass cls,
        jobject bmp) {
    return engine_new(env, bmp);
}

JNIEXPORT jint JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_detectFace(JNIEnv *env,
        jclass cls, jobject ctx, jlong handle, jobject rect) {
    Engine *e = engine_of(handle);
    if (e == NULL || !e->has_face || rect == NULL) return 0; /* finds no face by itself */
    jclass rc = (*env)->GetObjectClass(env, rect);
    (*env)->CallVoidMethod(env, rect, (*env)->GetMethodID(env, rc, "set", "(IIII)V"),
                           e->face[0], e->face[1], e->face[2], e->face[3]);
    return 1; /* the face it was given */
}

JNIEXPORT void JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_uninit(JNIEnv *env, jclass cls,
        jlong handle) {
    engine_free(handle);
}

JNIEXPORT jint JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_getOutline(JNIEnv *env,
        jclass cls, jlong handle, jintArray pos) {
    Engine *e = engine_of(handle);
    if (e == NULL || !e->has_outline || pos == NULL) return 0;
    int n = (*env)->GetArrayLength(env, pos);
    (*env)->SetIntArrayRegion(env, pos, 0, n < POINTS * 2 ? n : POINTS * 2, e->outline);
    return POINTS;
}

JNIEXPORT void JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_setLevel(JNIEnv *env, jclass cls,
        jlong handle, jint mode, jint level) {
    Engine *e = engine_of(handle);
    if (e != NULL && mode >= 0 && mode < MODES) e->level[mode] = level;
}

JNIEXPORT void JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_setFace(JNIEnv *env, jclass cls,
        jobject ctx, jlong handle, jobject face, jintArray pos) {
    Engine *e = engine_of(handle);
    if (e == NULL || face == NULL) return;
    read_rect(env, face, e->face);
    e->has_face = 1;
    lay_outline(e);
    int fw = e->face[2] - e->face[0], fh = e->face[3] - e->face[1];
    int guess[4] = {e->face[0] + fw * 3 / 10, e->face[1] + fh * 2 / 5, e->face[0] + fw * 7 / 10, e->face[1] + fh * 2 / 5};
    memcpy(e->eyes, guess, sizeof(guess));
    e->mouth[0] = e->face[0] + fw / 2;
    e->mouth[1] = e->face[1] + fh * 3 / 4;
    if (pos != NULL && (*env)->GetArrayLength(env, pos) >= 4) (*env)->GetIntArrayRegion(env, pos, 0, 4, e->eyes);
    if (pos != NULL && (*env)->GetArrayLength(env, pos) >= 6) (*env)->GetIntArrayRegion(env, pos, 4, 2, e->mouth);
}

JNIEXPORT void JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_updateImage(JNIEnv *env,
        jclass cls, jlong handle, jobject bmp) {
    Engine *e = engine_of(handle);
    if (e == NULL || bmp == NULL) return;
    int w, h;
    jint *px = read_pixels(env, bmp, &w, &h);
    if (px == NULL) return;
    free(e->src);
    free(e->work);
    e->src = px;
    e->w = w;
    e->h = h;
    e->work = malloc(sizeof(jint) * (size_t) w * h);
    memcpy(e->work, px, sizeof(jint) * (size_t) w * h);
}

/* The squared distance of (x, y) from (cx, cy), in radii rx, ry of an ellipse: below 1 inside it. */
static float dist2(int x, int y, int cx, int cy, int rx, int ry) {
    float dx = (x - cx) / (float) rx, dy = (y - cy) / (float) ry;
    return dx * dx + dy * dy;
}

/* The mean of one channel (at shift sh) over the square of radius rad around (x, y), in the photo. */
static float mean(const jint *px, int w, int h, int x, int y, int sh, int rad) {
    float sum = 0;
    int n = 0;
    for (int dy = -rad; dy <= rad; dy++) {
        for (int dx = -rad; dx <= rad; dx++) {
            int xx = x + dx, yy = y + dy;
            if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
            sum += ((unsigned int) px[yy * w + xx] >> sh) & 0xff;
            n++;
        }
    }
    return sum / n;
}

/* The pixel d moved towards the colour to (b, g, r) by k. */
static jint toward(unsigned int d, const float to[3], float k) {
    unsigned int out = d & 0xff000000u;
    for (int c = 0; c < 3; c++) {
        float v = ((d >> (8 * c)) & 0xff) * (1 - k) + to[c] * k;
        out |= ((unsigned int) (v + 0.5f) & 0xff) << (8 * c);
    }
    return (jint) out;
}

/* A lens over the ellipse of radii rx, ry around (cx, cy): each pixel takes the one at its offset from
   the middle times 1 - s (1 - d2); s > 0 pulls the middle outwards, s < 0 draws the sides in towards it,
   across only when flat. */
static void lens(Engine *e, int cx, int cy, int rx, int ry, float s, int flat) {
    int w = e->w, h = e->h;
    if (rx <= 0 || ry <= 0) return;
    jint *copy = malloc(sizeof(jint) * (size_t) w * h);
    memcpy(copy, e->work, sizeof(jint) * (size_t) w * h);
    for (int y = cy - ry; y <= cy + ry; y++) {
        for (int x = cx - rx; x <= cx + rx; x++) {
            if (x < 0 || y < 0 || x >= w || y >= h) continue;
            float d2 = dist2(x, y, cx, cy, rx, ry);
            if (d2 >= 1) continue;
            float f = 1 - s * (1 - d2);
            int sx = cx + (int) lroundf((x - cx) * f), sy = cy + (int) lroundf((y - cy) * (flat ? 1 : f));
            if (sx >= 0 && sy >= 0 && sx < w && sy < h) e->work[y * w + x] = copy[sy * w + sx];
        }
    }
    free(copy);
}

/* Over the ellipse of radii rx, ry around (cx, cy), each pixel whose channels are all above min moves
   towards its mean over rad pixels by smooth, then towards white by light, both less towards the rim. */
static void touch_up(Engine *e, int cx, int cy, int rx, int ry, float light, float smooth, int rad, int min) {
    static const float white[3] = {255, 255, 255};
    int w = e->w, h = e->h;
    if (rx <= 0 || ry <= 0) return;
    jint *copy = malloc(sizeof(jint) * (size_t) w * h);
    memcpy(copy, e->work, sizeof(jint) * (size_t) w * h);
    for (int y = cy - ry; y <= cy + ry; y++) {
        for (int x = cx - rx; x <= cx + rx; x++) {
            if (x < 0 || y < 0 || x >= w || y >= h) continue;
            float k = 1 - dist2(x, y, cx, cy, rx, ry), m[3];
            unsigned int d = (unsigned int) copy[y * w + x];
            if (k <= 0 || (int) (d & 0xff) <= min || (int) ((d >> 8) & 0xff) <= min
                || (int) ((d >> 16) & 0xff) <= min) continue;
            for (int c = 0; c < 3; c++) m[c] = mean(copy, w, h, x, y, 8 * c, rad);
            e->work[y * w + x] = toward((unsigned int) toward(d, m, smooth * k), white, light * k);
        }
    }
    free(copy);
}

/* Whitening (mode 2) lifts each channel towards white; softening (mode 3) mixes in a 3x3 mean. The
   face's levels act where its points put the cheeks, eyes, mouth and nose. */
JNIEXPORT void JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_makeEffect(JNIEnv *env,
        jclass cls, jobject ctx, jlong handle, jobject image) {
    Engine *e = engine_of(handle);
    if (e == NULL) return;
    int w = e->w, h = e->h;
    int fw = e->face[2] - e->face[0], fh = e->face[3] - e->face[1], r = fw / 6, eye_y = (e->eyes[1] + e->eyes[3]) / 2;
    float soft = e->level[3] / 100.0f, white = e->level[2] / 100.0f * 0.3f;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            unsigned int d = (unsigned int) e->src[y * w + x];
            unsigned int out = d & 0xff000000u;
            for (int sh = 0; sh <= 16; sh += 8) {
                float c = (d >> sh) & 0xff;
                if (soft > 0) c = c * (1 - soft) + mean(e->src, w, h, x, y, sh, 1) * soft;
                c = c + (255 - c) * white;
                out |= ((unsigned int) (c + 0.5f) & 0xff) << sh;
            }
            e->work[y * w + x] = (jint) out;
        }
    }
    if (e->has_face && e->level[6] > 0) { /* skin colour: the face's box towards a warm tone */
        float k = e->level[6] / 100.0f * 0.3f;
        static const float tone[3] = {170, 200, 255}; /* b, g, r */
        for (int y = e->face[1]; y <= e->face[3] && y < h; y++) {
            for (int x = e->face[0]; x <= e->face[2] && x < w; x++) {
                e->work[y * w + x] = toward((unsigned int) e->work[y * w + x], tone, k);
            }
        }
    }
    if (e->has_face && e->level[5] > 0) { /* big eyes: a lens over each eye pulls its middle outwards */
        float s = e->level[5] / 100.0f * 0.5f;
        for (int i = 0; i < 2; i++) lens(e, e->eyes[2 * i], e->eyes[2 * i + 1], r, r, s, 0);
    }
    if (e->has_face && e->level[4] > 0) { /* slim: the cheeks and chin drawn in towards the face's middle */
        lens(e, (e->face[0] + e->face[2]) / 2, e->face[3], fw, e->face[3] - eye_y, -e->level[4] / 100.0f * 0.25f, 1);
    }
    if (e->has_face && e->level[12] > 0) { /* nose: between the eyes and the mouth, drawn in across */
        lens(e, (e->eyes[0] + e->eyes[2]) / 2, (eye_y + e->mouth[1]) / 2, fw / 8, (e->mouth[1] - eye_y) / 3,
             -e->level[12] / 100.0f * 0.4f, 1);
    }
    if (e->has_face && (e->level[7] > 0 || e->level[8] > 0)) { /* eye bags and dark circles: below each eye */
        float light = (e->level[7] * 0.15f + e->level[8] * 0.3f) / 100.0f;
        float smooth = (e->level[7] + e->level[8] * 0.5f) / 100.0f;
        for (int i = 0; i < 2; i++) {
            touch_up(e, e->eyes[2 * i], e->eyes[2 * i + 1] + r * 3 / 4, r * 3 / 4, r / 3, light, smooth, r / 6, -1);
        }
    }
    if (e->has_face && e->level[9] > 0) { /* bright eyes: each eye towards white */
        for (int i = 0; i < 2; i++) {
            touch_up(e, e->eyes[2 * i], e->eyes[2 * i + 1], r / 2, r / 2, e->level[9] / 100.0f * 0.4f, 0, 0, -1);
        }
    }
    if (e->has_face && e->level[10] > 0) { /* teeth: the light pixels inside the mouth towards white */
        touch_up(e, e->mouth[0], e->mouth[1], fw / 8, fh / 16, e->level[10] / 100.0f * 0.6f, 0, 0, 128);
    }
    if (e->has_face && e->level[11] > 0) { /* freckles: small dark spots on the skin take their surroundings' mean */
        float k = e->level[11] / 100.0f;
        int rad = fw / 40 > 1 ? fw / 40 : 1, cx = (e->face[0] + e->face[2]) / 2, cy = (e->face[1] + e->face[3]) / 2;
        jint *copy = malloc(sizeof(jint) * (size_t) w * h);
        memcpy(copy, e->work, sizeof(jint) * (size_t) w * h);
        for (int y = e->face[1]; y <= e->face[3] && y < h; y++) {
            for (int x = e->face[0]; x <= e->face[2] && x < w; x++) {
                if (dist2(x, y, cx, cy, fw / 2, fh / 2) >= 0.8f /* the skin, not its rim */
                    || dist2(x, y, e->eyes[0], e->eyes[1], r / 2 + 1, r / 2 + 1) < 1
                    || dist2(x, y, e->eyes[2], e->eyes[3], r / 2 + 1, r / 2 + 1) < 1
                    || dist2(x, y, e->mouth[0], e->mouth[1], fw / 8 + 1, fh / 16 + 1) < 1) continue;
                unsigned int d = (unsigned int) copy[y * w + x];
                float m[3], lack = 0;
                for (int c = 0; c < 3; c++) {
                    m[c] = mean(copy, w, h, x, y, 8 * c, rad);
                    lack += m[c] - ((d >> (8 * c)) & 0xff);
                }
                if (lack > 75) e->work[y * w + x] = toward(d, m, k);
            }
        }
        free(copy);
    }
    write_pixels(env, image, e->work, w, h);
}
