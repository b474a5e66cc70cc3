/*
 * Base64 encoder and decoder over the alphabet that uses '+' and '/'. decode skips whitespace,
 * strips trailing '=' padding, rebuilds 3 bytes from each 4 characters and returns null on any
 * other character. encode turns each 3 bytes into 4 characters, inserts '\n' after every 76 output
 * characters and pads the final group with '='. The two methods share only ALPHABET.
 */
package modules.codec.base64.impl.binary.text;

import java.io.UnsupportedEncodingException;

public final class Base64Codec {

    public static final byte[] ALPHABET = {
            (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D',
            (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H',
            (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L',
            (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P',
            (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T',
            (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
            (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b',
            (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
            (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j',
            (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
            (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r',
            (byte) 's', (byte) 't', (byte) 'u', (byte) 'v',
            (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z',
            (byte) '0', (byte) '1', (byte) '2', (byte) '3',
            (byte) '4', (byte) '5', (byte) '6', (byte) '7',
            (byte) '8', (byte) '9', (byte) '+', (byte) '/'
    };

    public static byte[] decode(byte[] in) {
        int iLen = in.length;
        // Upper bound of 3 bytes per 4 input characters, so input shorter than 4 bytes yields an
        // empty array; whitespace and padding make the bound larger than needed, and the result is
        // trimmed at the end.
        int len = (iLen / 4) * 3;
        if (len == 0) {
            return new byte[0];
        }

        byte out[] = new byte[len];
        int padding = 0;
        // strip trailing whitespace and '=' padding, counting the padding characters
        while (iLen > 0) {
            byte last = in[iLen - 1];
            if (last == '\n' || last == '\r' || last == ' ' || last == '\t') {
                iLen--;
            } else if (last == '=') {
                padding++;
                iLen--;
            } else {
                break;
            }
        }

        int accumulator = 0;
        int op = 0;
        int count = 0;
        // count advances only on alphabet characters, so groups of 4 stay aligned even when line
        // breaks fall inside them.
        for (int ip = 0; ip < iLen; ip++) {
            int c = in[ip];
            if (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                continue;
            }
            if (c >= 'A' && c <= 'Z')
                c = c - 'A';
            else if (c >= 'a' && c <= 'z')
                c = c - 'a' + 26;
            else if (c >= '0' && c <= '9')
                c = c - '0' + 52;
            else if (c == '+')
                c = 62;
            else if (c == '/')
                c = 63;
            else
                return null;

            // Each character adds 6 bits at the bottom; only the low 24 bits are read, so the
            // older bits shifted higher do no harm.
            accumulator = (byte) c | accumulator << 6;
            if (count % 4 == 3) {
                out[op++] = (byte) ((accumulator & 0xff0000) >> 16);
                out[op++] = (byte) ((accumulator & 0xff00) >> 8);
                out[op++] = (byte) (accumulator & 0xff);
            }
            count++;
        }
        // For "TWE=" the values 19, 22 and 4 leave 18 bits, and shifting by 6 fills 24 bits: 0x4D,
        // 0x61, 0x00. With padding 1 two bytes, "Ma", are kept; padding 2 keeps only the first
        // byte.
        if (padding > 0) {
            int shifted = accumulator << padding * 6;
            out[op++] = (byte) ((shifted & 0xff0000) >> 16);
            if (padding == 1) {
                out[op++] = (byte) ((shifted & 0xff00) >> 8);
            }
        }
        // Copies just the op bytes that were written, dropping the unused tail of the estimated
        // buffer.
        byte[] resutl=new byte[op];
        System.arraycopy(out,0,resutl,0,op);

        return resutl;
    }


    public static String encode(byte sinArr[], String format) throws UnsupportedEncodingException {
        int sLen = sinArr.length;
        // Despite its name, this estimates the number of output characters (4 per 3 bytes). The +3
        // covers the rounded-up last group, and numberLines leaves room for newlines; for 57
        // bytes, dLen is 80 and 77 bytes are used.
        int numberTriplets = ((sLen * 4) / 3);
        int numberLines = (numberTriplets / 76);
        int dLen = numberTriplets + 3 + numberLines;
        byte[] dArr = new byte[dLen];
        int rAlign = sinArr.length % 3;
        int posDArr = 0;
        int sPos = 0;
        int lineBreaks = 0;
        // Handles whole 3-byte groups only; the rAlign leftover bytes are encoded by the switch
        // below.
        while (sPos < sinArr.length - rAlign) {
            dArr[posDArr++] = ALPHABET[(sinArr[sPos] & 0xff) >> 2];
            dArr[posDArr++] =
                    ALPHABET[((sinArr[sPos] & 0x03) << 4) | ((sinArr[sPos + 1] & 0xff) >> 4)];
            dArr[posDArr++] =
                    ALPHABET[((sinArr[sPos + 1] & 0x0f) << 2) | ((sinArr[sPos + 2] & 0xff) >> 6)];
            dArr[posDArr++] = ALPHABET[sinArr[sPos + 2] & 0x3f];
            sPos += 3;
            // Subtracting lineBreaks counts only Base64 characters, so a newline (byte 10) follows
            // every 76; an input whose length is a multiple of 57 therefore ends with a newline.
            if ((posDArr - lineBreaks) % 76 == 0 && posDArr != 0) {
                dArr[posDArr++] = 10;
                lineBreaks++;
            }
        }
        // One leftover byte becomes 2 characters plus "==", for example 0x4D gives "TQ=="; two
        // leftover bytes become 3 characters plus "=".
        switch (rAlign) {
            case 1:
                dArr[posDArr++] = ALPHABET[(sinArr[sPos] & 0xff) >> 2];
                dArr[posDArr++] = ALPHABET[(sinArr[sPos] & 0x03) << 4];
                dArr[posDArr++] = '=';
                dArr[posDArr++] = '=';
                break;
            case 2:
                dArr[posDArr++] = ALPHABET[(sinArr[sPos] & 0xff) >> 2];
                dArr[posDArr++] = ALPHABET[((sinArr[sPos] & 0x03) << 4)
                        | ((sinArr[sPos + 1] & 0xff) >> 4)];
                dArr[posDArr++] = ALPHABET[(sinArr[sPos + 1] & 0x0f) << 2];
                dArr[posDArr++] = '=';
        }
        // format names the charset used to build the String; an unknown name throws
        // UnsupportedEncodingException.
        return new String(dArr, 0, posDArr, format);
    }
}
