/*
 * Sends text or raw bytes to MyApplication.helper through one shared static 512-byte buffer, reads
 * the rotation angle from an image's EXIF data, and spells a decimal string as English words. The
 * three send methods copy their input into the front of the buffer and write only that many bytes;
 * sendText and sendBytes report a thrown write to the handler as message 4 and show a toast on a
 * short write. numberToWords reads the lookup tables below, matching a digit value to its index to
 * pick the word.
 */
package app.state;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.pritavia.irotg.util.MyApplication;

import java.io.IOException;

public class DeviceLink {

    /**
     * Shared by all three senders and never cleared, so each send overwrites from index 0 and only
     * the first len bytes are written; input longer than 512 throws from the copy loop.
     */
    public static byte buffer[] = new byte[512];

    /**
     * Lookup tables: arr gives the digits 0-9, warr the unit words, tensWords the tens words, and
     * teens holds 10-19 matched by index to the teen words in teenWords.
     */
    public final String[] warr = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
    public int[] arr = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    public String[] tensWords = {"zero", "ten", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"};
    public int[] teens = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    public String[] teenWords = {"ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"};

    /**
     * Logs the order, writes it, then pauses 50 ms; exceptions from the write or the pause are
     * swallowed, so the caller gets no failure signal.
     */
    public static void sendOrder(String order) {
        Log.e("ess_order", order);
        int len = order.length();
        for (int j = 0; j < len; j++) {
            // The cast keeps only the low 8 bits of each char, so only single-byte characters
            // arrive unchanged.
            buffer[j] = (byte) order.charAt(j);
        }
        try {
            MyApplication.helper.write(buffer, len);
            Thread.sleep(50);
        } catch (Exception e) {
        }
    }

    /**
     * 获取旋转角度
     *
     * @param path
     * @return
     */
    public int getExifRotation(String path) {
        int res = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three rotate tags map to an angle; normal, flipped, transposed or missing
            // orientation all give 0, as does an IOException from reading the file.
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int tempOriention = 0;
            if (ori == ExifInterface.ORIENTATION_ROTATE_90) {
                tempOriention = 90;
            } else if (ori == ExifInterface.ORIENTATION_ROTATE_180) {
                tempOriention = 180;
            } else if (ori == ExifInterface.ORIENTATION_ROTATE_270) {
                tempOriention = 270;
            }
            res = tempOriention;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Message 4 goes to the handler when the write throws. A toast shows whenever the written
     * count differs from the length, which includes the throwing case because written stays 0.
     */
    public void sendText(String text, Handler handler, Context context) {
        int len = text.length();
        for (int j = 0; j < len; j++) {
            buffer[j] = (byte) text.charAt(j);
        }
        int written = 0;
        try {
            written = MyApplication.helper.write(buffer, len);
        } catch (Exception e) {
            handler.sendEmptyMessage(4);
        }
        if (len != written) {
            Toast.makeText(context, "错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送字节数据
     *
     * @param data
     * @param handler
     * @param context
     */
    public void sendBytes(byte[] data, Handler handler, Context context) {

        // Same reporting as sendText, but the bytes are copied unchanged; data longer than the
        // buffer throws here before any write.
        int len = data.length;
        for (int j = 0; j < len; j++)
            buffer[j] = data[j];
        int written = 0;
        try {
            written = MyApplication.helper.write(buffer, len);
        } catch (Exception e) {
            handler.sendEmptyMessage(4);
        }
        if (len != written) {
            Toast.makeText(context, "错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 数字转英文
     *
     * @param num
     * @return
     */
    public String numberToWords(String num) {
        // The input must contain a '.', since split[1] is read unguarded; "5." also fails because
        // split drops the trailing empty part.
        String[] split = num.split("\\.");
        int val = 0;
        int result = 0;
        int index = 0;
        int dex = 0;
        String upon = "";
        String end = "";

        // end is set only when the fractional part parses to 0-9, so "3.05" gives "five" while
        // "3.25" leaves end empty and the result ends in "point ".
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == Integer.parseInt(split[1])) {
                result = i;
                end = warr[result];
            }
        }

        // Parsed before any length check, so a non-numeric integer part throws
        // NumberFormatException here.
        val = Integer.parseInt(split[0]);

        if (!(split[0].length() > 1)) {
            if (split[0].length() == 1) {
                // A one-digit integer part keeps the numeral itself, so "7.5" gives "7 point
                // five".
                upon = val + "";
            } else {
                upon = "zero";
            }
        } else if (split[0].length() == 2) {
            // Two digits: "07" gives "seven", "13" gives "thirteen", "42" gives "forty two", and
            // "40" gives "forty" because the i != 0 test skips a zero unit.
            String aup = "" + split[0].charAt(0) + split[0].charAt(1);
            int tmp = Integer.parseInt(aup);
            //判断是否在10到19之间
            if (tmp >= 10 && tmp < 20) {
                for (int i = 0; i < teens.length; i++) {
                    if (teens[i] == tmp) {
                        upon = upon.concat(teenWords[i]);
                    }
                }
            } else {
                if (tmp < 10) {
                    for (int i = 0; i < arr.length; i++) {
                        if (arr[i] == tmp) {
                            upon = upon.concat(warr[i]);
                        }
                    }
                } else {
                    upon = "";
                    for (int i = 0; i < arr.length; i++) {
                        if (arr[i] == Integer.parseInt("" + split[0].charAt(0))) {
                            upon = upon.concat(tensWords[i]);
                        }
                    }
                    String tt = split[0].charAt(1) + "";
                    for (int i = 0; i < arr.length; i++) {
                        if (arr[i] == Integer.parseInt(tt) && i != 0) {
                            String value = " ".concat(warr[i]);
                            upon = upon.concat(value);
                        }
                    }
                }

            }
        } else if (split[0].length() > 1) {
            if (split[0].length() == 3) {
                //如果是三位
                String str = split[0];
                index = str.length() - 1;
                dex = index - 1;

                // The first digit names the hundreds, then the last two digits are read: "205.1"
                // gives "two hundred and five point one".
                upon = warr[val / 100] + " hundred and ";
                String test = str.charAt(dex) + "" + str.charAt(index);
                dex = Integer.parseInt(test);
                int parser = dex;

                //判断是否在10到19之间
                if (dex >= 10 && dex < 20) {
                    for (int i = 0; i < teens.length; i++) {
                        if (teens[i] == dex) {
                            upon = upon.concat(teenWords[i]);
                        }
                    }
                } else {
                    // A zero remainder drops " and ", so "300" gives "three hundred".
                    if (parser == 0) {
                        upon = warr[val / 100] + " hundred";
                    } else if (parser < 10) {
                        for (int i = 0; i < arr.length; i++) {
                            if (arr[i] == parser) {
                                upon = upon.concat(warr[i]);
                            }
                        }
                    } else {
                        // Here the remainder is 20-99: "345" gives "three hundred and forty five",
                        // and "340" stops at "forty".
                        for (int i = 0; i < arr.length; i++) {
                            if (arr[i] == Integer.parseInt("" + str.charAt(index - 1))) {
                                upon = upon.concat(tensWords[i]);
                            }
                        }
                        String tt = str.charAt(index) + "";
                        for (int i = 0; i < arr.length; i++) {
                            if (arr[i] == Integer.parseInt(tt) && i != 0) {
                                String value = " ".concat(warr[i]);
                                upon = upon.concat(value);
                            }
                        }
                    }
                }
            } else {
                // 超过三位时按零处理
                upon = "zero";
            }
        }

        return upon + " point " + end;
    }

}
