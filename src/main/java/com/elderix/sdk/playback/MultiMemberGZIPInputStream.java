/*
 * Reads gzip data made of several concatenated members as one stream. When a member ends, bytes of
 * the next member are pushed back onto the shared pushback stream and a new instance is built over
 * it. Its constructor makes it the root's next, and from then on the root forwards every read to
 * the newest instance.
 */
package com.elderix.sdk.playback;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

public class MultiMemberGZIPInputStream extends GZIPInputStream {
    private MultiMemberGZIPInputStream next;
    private MultiMemberGZIPInputStream root;
    private boolean eof;
    private int bufferSize = -1;

    public MultiMemberGZIPInputStream(InputStream in) throws IOException {
        super(new PushbackInputStream(in, 1024));
    }
    
    private MultiMemberGZIPInputStream(MultiMemberGZIPInputStream parent) throws IOException {
    	super(parent.in);
    	this.root = parent.root != null ? parent.root : parent;
    	this.root.next = this;
    }
    
    private MultiMemberGZIPInputStream(MultiMemberGZIPInputStream parent, int size) throws IOException {
    	super(parent.in, size);
    	this.bufferSize = size;
    	this.root = parent.root != null ? parent.root : parent;
    	this.root.next = this;
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        int n = -1;
        if (eof) {
            n = -1;
        } else if (next != null) {
            n = next.read(buf, off, len);
        } else {
            n = super.read(buf, off, len);
            // Detect trailing junk and end-of-file
            if (n == -1) {
                // The inflater's unused input minus the 8-byte gzip trailer is how many bytes of
                // the following member were already read into buf; for example, 20 remaining means
                // 12 bytes are pushed back.
                int trailing = inf.getRemaining() - 8;
                if (trailing > 0) {
                    // start a new GZIP stream
                    ((PushbackInputStream)in).unread(this.buf, this.len - trailing, trailing);
                } else {
                    byte[] b = new byte[1];
                    // Reading one byte tells the real end of input apart from a member boundary
                    // that fell on a buffer edge; a byte that was read is pushed back.
                    if (in.read(b, 0, 1) == -1) {
                        eof = true; // no further data follows this member
                        return -1;
                    }
                    ((PushbackInputStream)in).unread(b, 0, 1);
                }
                n = ((this.bufferSize == -1) ? new MultiMemberGZIPInputStream(this) : new MultiMemberGZIPInputStream(this, this.bufferSize)).read(buf, off, len);
            }
        }
        return n;
    }
}
