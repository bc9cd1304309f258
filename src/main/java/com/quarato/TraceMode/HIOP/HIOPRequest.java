/*
 * Client side of a signed request/reply exchange over a URLConnection. A pooled request is bound
 * to a URL, credentials and a session. open starts an in-memory body with the operation name, the
 * caller writes arguments, and send pads, optionally encrypts, posts and decodes the reply.
 * sendRequest sends a header and the body through an HMAC stream keyed with the password digest
 * and appends the MAC. readReply verifies the MAC, header and sequence before returning the
 * message type. The required order is bind, open, writes, send, then reading the returned stream,
 * then close or dismiss.
 */
package com.quarato.TraceMode.HIOP;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class HIOPRequest {
    static HIOPRequestPool pool = new HIOPRequestPool(HIOPRequestPool.DEFAULT_SIZE);
    static {
        try {
            ExceptionMapper.register("IDL:omg.org/CORBA/OBJECT_NOT_EXIST",
                                     "com.quarato.TraceMode.HIOP.ObjectNotFoundException");
        } catch(ClassNotFoundException x) {
            /* ignore */
        }
    }
    static final byte MSG_REQUEST           = 0;
    static final byte MSG_REPLY             = 1;
    static final byte MSG_CONTEXT_SWITCH    = 2;
    static final byte MSG_SYSTEM_EXCEPTION  = 8;
    static final byte MSG_USER_EXCEPTION    = 9;
    static final byte MSG_AUTH_ERROR        = 10;
    static final byte MSG_SESSION_LIMIT     = 11;
    static final byte MSG_OBJECT_NOT_FOUND  = 12;

    static final byte[] HIOP_SIGNATURE = { (byte)'H', (byte)'I', (byte)'O', (byte)'P' };

    /**
     * Bits of header byte 6. Requests set only ENCRYPTED, and replies are checked for all three
     * bits.
     */
    static final byte HIOP_F_LITTLE_ENDIAN = 1;
    static final byte HIOP_F_ENCRYPTED     = 2;
    static final byte HIOP_F_CDR_PAD       = 4;

    /**
     * Resets encrypt, so on a pooled instance setEncrypt must be called after bind.
     */
    public void bind(URL url, UserCredentials user_cred, SessionContext sess_ctx) {
        this.url = url;
        this.user_cred = user_cred;
        this.sess_ctx = sess_ctx;
        encrypt = false;
    }
    public void unbind() {
        close();
        url = null;
        user_cred = null;
        sess_ctx = null;
        encrypt = false;
    }
    /**
     * Rebinding cdr_out to the emptied msg_buf restarts alignment at zero. Padding after the
     * operation name puts the first argument on an 8-byte boundary: "read" takes 4 count bytes
     * plus 5 chars, 9 bytes in all, so 7 zeros follow.
     */
    public CDROutputStream open(String op_name) throws IOException {
        if (conn != null) {
            disconnect();
        }
        msg_buf.reset();
        cdr_out.bind(msg_buf);
        cdr_out.writeString(op_name);
        cdr_out.pad(8);
        return cdr_out;
    }
    public void setEncrypt(boolean do_encrypt) {
        this.encrypt = do_encrypt;
    }
    public void close() {
        disconnect();
    }
    /**
     * Locking sess_ctx serializes requests that share one session, because each attempt reads that
     * session's data and may replace it.
     */
    public CDRInputStream send() throws IOException, ServerException {
        synchronized (sess_ctx) {
            cdr_out.flush();
            // size is the unpadded body length reported in the header. The pad after it makes the
            // buffer a whole number of 8-byte blocks, the size of a CipherBlock.
            long size = msg_buf.getSize();
            cdr_out.pad(8);
            cdr_out.flush();
            cdr_out.unbind();

            if (encrypt) {
                if (user_cred.cipher == null) {
                    throw new HIOPException("NO_CRYPT");
                }
                cbc_chain.clear();
                msg_buf.encrypt(user_cred.cipher, true, cbc_chain);
            }

            // At most 5 attempts. Errors while sending become HIOPException and end the loop. A
            // plain IOException during the reply, such as EOFException on a short body, leads to
            // another attempt with the same body.
            int retry_count = 0;
            int res;

            do {
                try {
                    try {
                        sendRequest(size);
                    } catch (IOException x) {
                        throwConnException(x);
                    }
                    res = readReply();
                    // These two are raised before the trust check, so they surface even when the
                    // reply MAC did not match.
                    if (res == MSG_AUTH_ERROR) {
                        throw new AuthException(user_cred.userName);
                    }
                    if (res == MSG_OBJECT_NOT_FOUND) {
                        throw new ObjectNotFoundException();
                    }              
                    checkServerTrusted();
                    switch (res) {
                        case MSG_REPLY:
                            // Returned positioned at the reply body; it stays readable until close
                            // or the next open.
                            return cdr_in;
                        case MSG_CONTEXT_SWITCH:
                            // The server sent new session data; after the break, the same body is
                            // sent again with it.
                            sess_ctx.read(cdr_in);
                            break;
                        case MSG_SYSTEM_EXCEPTION:
                        case MSG_USER_EXCEPTION:
                            ServerException exc;
                            String exc_id = cdr_in.readString();
                            try {
                                // An unregistered id falls back to a generic exception chosen by
                                // message type; then the id and the remaining fields are filled in
                                // from the reply.
                                exc = (ServerException)ExceptionMapper.createInstance(exc_id);
                            } catch(ClassNotFoundException x) {
                                exc = res==MSG_SYSTEM_EXCEPTION
                                      ? (ServerException)new SystemException()
                                      : (ServerException)new UserException();
                            }
                            exc.setID(exc_id);
                            exc.read(cdr_in);
                            throw exc;
                        case MSG_SESSION_LIMIT:
                            throw new SessionLimitException();
                        default:
                            throw new HIOPException("Invalid message type: "+res);
                    }
                } catch (HIOPException x) {
                    disconnect();
                    throw x;
                } catch (SocketException x) {
                    disconnect();
                    throwConnException(x);
                } catch (ProtocolException x) {
                    disconnect();
                    throwConnException(x);
                } catch (UnknownHostException x) {
                    disconnect();
                    throwConnException(x);
                } catch (UnknownServiceException x) {
                    disconnect();
                    throwConnException(x);
                } catch (IOException x) {
                    // retry
                }
                cdr_in.close();
            } while (++retry_count < 5);

            disconnect();
            throw new HIOPException("Retry limit exceeded");
        }
    }
    void throwConnException(IOException x) throws HIOPException {
        throw new HIOPException("Connection refused: "+x.getMessage());
    }
    public static void dismiss(HIOPRequest req) {
        req.unbind();
        pool.dismissRequest(req);
    }
    public static HIOPRequest create(URL url, UserCredentials user_cred, SessionContext sess_ctx) {
        HIOPRequest req = pool.createRequest();
        req.bind(url, user_cred, sess_ctx);
        return req;
    }
    public HIOPRequest() {
        hmac = new MD5_HMAC();
        hmac_out = new MD5_HMAC_OutputStream(null);
        msg_buf = new MessageBufferStream();
        cdr_out = new CDROutputStream();
        cdr_in = new CDRInputStream();
        srv_trusted = false;
    }

    /**
     * Opens a new connection for every attempt. doOutput lets the request body be written, which
     * makes an HTTP request a POST.
     */
    final void connect() throws IOException {
        cdr_in.close();
        if (url == null) {
            throw new HIOPException("NULL_OBJ");
        }
        conn = url.openConnection();
        conn.setUseCaches(false);
        conn.setAllowUserInteraction(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-hiop");
        conn.setRequestProperty("Accept", "application/x-hiop");
        raw_out = conn.getOutputStream();
        hmac_out.bind(raw_out);
    }

    /**
     * Also empties msg_buf, so after a disconnect the body is gone and open must be called again.
     */
    final void disconnect() {
        cdr_out.close();
        cdr_in.close();
        msg_buf.reset();
        hmac_out.unbind();
        raw_out = null;
        conn = null;
        srv_trusted = false;
    }

    /**
     * Layout: signature, version 1.0, flags, a zero byte, session data, sequence number, body size
     * and wide user name, padded to 8, then the body. The MAC over all of it is appended raw.
     */
    final void sendRequest(long msg_size) throws IOException {
        connect();

        hmac_out.open(user_cred.passDigest);
        cdr_out.bind(hmac_out);
        cdr_out.write(HIOP_SIGNATURE, 0, HIOP_SIGNATURE.length);
        cdr_out.writeByte(1);
        cdr_out.writeByte(0);
        byte flags = 0;
        if (encrypt) {
            flags |= HIOP_F_ENCRYPTED;
        }
        cdr_out.writeByte(flags);
        cdr_out.writeByte(0);
        if (sess_ctx.isValid()) {
            sess_ctx.update();
        }
        sess_ctx.write(cdr_out);

        // Seconds since the epoch, cut to int; readReply requires the reply to echo this value.
        req_seq = (int)(System.currentTimeMillis() / 1000);

        cdr_out.writeInt(req_seq);
        cdr_out.writeInt((int)msg_size);
        cdr_out.writeWString(user_cred.userName);
        cdr_out.pad(8);
        cdr_out.flush();
        cdr_out.unbind();

        msg_buf.writeTo(hmac_out);
        hmac_out.close();
        hmac_out.unbind();
        // append HMAC to request
        raw_out.write(hmac_out.getHMAC());
        raw_out.flush();
        // Closing the output ends the request body; the reply is then read through
        // conn.getInputStream.
        raw_out.close();
    }
    final int readReply() throws IOException {
        srv_trusted = false;

        InputStream is = conn.getInputStream();
        // getContentLength is -1 when the length is unknown, which fails this check. 32 leaves
        // room for the 16 bytes of header, sequence and size read below plus the trailing MAC.
        int size = conn.getContentLength();
        if (size < 32) {
            throw new HIOPException("HIOP_LEN");
        }

        byte[] reply = new byte[size];
        int i = 0, n;
        while (i < size) {
            n = is.read(reply, i, size-i);
            if (n < 0) {
                throw new EOFException();
            }
            i += n;
        }

        int hmac_offs = size - MD5.DIGEST_LENGTH;
        hmac.open(user_cred.passDigest);
        hmac.update(reply, 0, hmac_offs);
        hmac.close();
        byte[] reply_hmac = hmac.getHMAC();

        for (i = 0; i < MD5.DIGEST_LENGTH; i++) {
            if (reply_hmac[i] != reply[hmac_offs+i]) {
                break;
            }
        }
        // The loop breaks at the first mismatch, so i reaches DIGEST_LENGTH only when every byte
        // matches. Trust is enforced here only for encrypted replies; send enforces it for every
        // type except auth error and object not found.
        srv_trusted = i == MD5.DIGEST_LENGTH;

        // The stream excludes the MAC, and opening it resets nrd, so alignment counts from the
        // start of the reply.
        cdr_in.open(new ByteArrayInputStream(reply, 0, hmac_offs));
        cdr_in.read(reply_hdr, reply_hdr.length, 1);
        if (reply_hdr[0] != HIOP_SIGNATURE[0] ||
            reply_hdr[1] != HIOP_SIGNATURE[1] ||
            reply_hdr[2] != HIOP_SIGNATURE[2] ||
            reply_hdr[3] != HIOP_SIGNATURE[3])
        {
            throw new HIOPException("HIOP_HDR");
        }
        if (reply_hdr[4] != 1 || reply_hdr[5] > 0) {
            throw new HIOPException("HIOP_VER");
        }
        byte flags = reply_hdr[6];

        // Byte order must be set before the sequence and size are read at offsets 8 and 12.
        cdr_in.setByteOrder((flags & HIOP_F_LITTLE_ENDIAN) != 0);
        if (cdr_in.readInt() != req_seq) {
            throw new HIOPException("HIOP_REQID");
        }
        int cdr_size = cdr_in.readInt();
        if (cdr_size > hmac_offs) {
            throw new HIOPException("HIOP_CDR_LEN");
        }
        if ((flags & HIOP_F_ENCRYPTED) != 0) {
            if (user_cred.cipher == null) {
                throw new HIOPException("NO_CRYPT");
            }
            checkServerTrusted();
            cbc_chain.clear();
            user_cred.cipher.process(reply, 16, reply, 16, hmac_offs, false, cbc_chain);
            // Reopening over offsets 16 to 16+cdr_size restarts nrd at the body start and resets
            // the byte order, which is why setByteOrder is called a second time.
            cdr_in.open(new ByteArrayInputStream(reply, 16, cdr_size));
            cdr_in.setByteOrder((flags & HIOP_F_LITTLE_ENDIAN) != 0);
        }
        if ((flags & HIOP_F_CDR_PAD) != 0) {
            int pad_len = (int)cdr_in.readByte();
            cdr_in.skip(pad_len);
        }
        return reply_hdr[7];
    }
    private void checkServerTrusted() throws HIOPException {
        if (!srv_trusted) {
            throw new HIOPException("Untrusted server");
        }
    }
    URL url;
    URLConnection conn;
    CDROutputStream cdr_out;
    CDRInputStream cdr_in;

    MD5_HMAC hmac;
    MessageBufferStream msg_buf;
    MD5_HMAC_OutputStream hmac_out;
    OutputStream raw_out;

    byte[] reply_hdr = new byte[8];

    UserCredentials user_cred;
    SessionContext sess_ctx;
    int req_seq;
    boolean srv_trusted;
    boolean encrypt;
    CipherBlock cbc_chain = new CipherBlock();
};
