/*
 * Static helpers that build strings: plain concatenation of two or three strings, a prefix and
 * suffix around a Fragment's string form, appending to a caller's StringBuilder and returning its
 * whole text, and creating new builders. appendLayoutText appends the result of layout.l(), and
 * appendPosition appends the parser's position description. No state is kept between calls.
 */
package support.text;

import androidx.fragment.app.Fragment;

import b.q.c.p;

import org.xmlpull.v1.XmlPullParser;

public class FileNameUtils {

    public static String appendLayoutText(p layout, StringBuilder builder) {
        builder.append(layout.l());
        return builder.toString();
    }

    /**
     * The fragment is converted with string concatenation, so a null fragment appears as "null".
     */
    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatTwo(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * The caller's builder is changed in place, and the returned text includes anything it held
     * before.
     */
    public static String appendTwo(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static String appendPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder concatBuilder(String text, String suffix) {
        return new StringBuilder().append(text).append(suffix);
    }

}
