/*
 * Collects static helpers for the UI layer: QR-code bitmaps, time and date strings, full-width to
 * half-width conversion, regular-expression input checks, dp/px conversion, price text in ￥, URL
 * encoding, reading a bundled properties resource and joining lists. The only shared state is
 * recLen, the second count that countDown's timer decrements on the UI thread; a new countDown
 * call overwrites it while any earlier timer keeps running. The other methods keep no state.
 */
package com.pelbetia.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OthersUtils {

    /**
     * Seconds counted by countDown; static, so every running countdown timer reads and decrements
     * this same value.
     */
    private static int recLen = 0;

    /**
     * Encodes str as a QR code and draws each set module as opaque black; unset pixels stay 0,
     * which in ARGB_8888 is fully transparent, not white. The bitmap takes the matrix's own width
     * and height, and encoding errors surface as WriterException.
     */
    public static Bitmap CreateTwoDCode(String str, int mWidth, int mHeight)
            throws WriterException {
        Bitmap bitmap = null;
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, mWidth, mHeight);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Row-major index: pixel (x, y) sits at y * width + x, the layout setPixels
                    // expects with stride width.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // 通过像素数组生成bitmap
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * Formats a millisecond count as minutes and seconds in the default time zone, so hours are
     * dropped: 125000 gives "02:05", and so does 3725000, in a zone with a whole-hour offset.
     */
    public static String getTimeCount(long time) {

        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");

        Date dt = new Date(time);

        String sDateTime = sdf.format(dt);

        return sDateTime;
    }

    public static String getTime(String date, String head) {
        // Drops the first four characters (the year of a yyyyMMdd string) and puts a dash after
        // the next two, so input shaped YYYYMMDD becomes MM-DD; input shorter than six characters
        // throws StringIndexOutOfBoundsException.
        String value = date.substring(4, date.length());
        value = value.substring(0, 2) + "-" + value.substring(2);
        // head is matched ignoring case; any other value, null included, adds no period word.
        if ("day".equalsIgnoreCase(head)) {
            value += " 上午";
        } else if ("noon".equalsIgnoreCase(head)) {
            value += " 下午";
        } else if ("evening".equalsIgnoreCase(head)) {
            value += " 晚上";
        }
        return value;
    }

    /**
     * 全角转半角的转换
     *
     * @param input
     * @return
     */
    public static String toDBC(String input) {
        // Full-width ASCII forms U+FF01 to U+FF5E lie 65248 (0xFEE0) above their ASCII twins, so
        // subtracting maps them onto U+0021 to U+007E: 'Ａ' (U+FF21) becomes 'A'. The ideographic
        // space U+3000 is outside that block and is mapped to ' ' separately.
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        String returnString = new String(c);

        return returnString;
    }

    /**
     * Parses a yyyyMMdd string and returns yyyy-MM-dd, a space, the weekday name, then the period
     * word for head attached with no space; any other head leaves just date and weekday. An
     * unparsable date is printed and gives "".
     */
    public static String getWeekDateTime(String date, String head) {

        try {
            Date date0 = new SimpleDateFormat("yyyyMMdd").parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date0);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String tv = format.format(date0);

            // Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, so the chain covers
            // every value get can return here.
            int i = cal.get(Calendar.DAY_OF_WEEK);
            if (i == 1) {
                tv += " 星期日";
            } else if (i == 2) {
                tv += " 星期一";
            } else if (i == 3) {
                tv += " 星期二";
            } else if (i == 4) {
                tv += " 星期三";
            } else if (i == 5) {
                tv += " 星期四";
            } else if (i == 6) {
                tv += " 星期五";
            } else if (i == 7) {
                tv += " 星期六";
            }

            if ("day".equalsIgnoreCase(head)) {
                return tv + "上午";
            } else if ("noon".equalsIgnoreCase(head)) {
                return tv + "下午";
            } else if ("evening".equalsIgnoreCase(head)) {
                tv += "晚上";
                return tv;
            } else {
                return tv;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same as getWeekDateTime without the period word: yyyy-MM-dd, a space and the weekday, or ""
     * when the date cannot be parsed.
     */
    public static String getWeekDateTime2(String date) {

        try {

            Date date0 = new SimpleDateFormat("yyyyMMdd").parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date0);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String tv = format.format(date0);

            int i = cal.get(Calendar.DAY_OF_WEEK);
            if (i == 1) {
                tv += " 星期日";
            } else if (i == 2) {
                tv += " 星期一";
            } else if (i == 3) {
                tv += " 星期二";
            } else if (i == 4) {
                tv += " 星期三";
            } else if (i == 5) {
                tv += " 星期四";
            } else if (i == 6) {
                tv += " 星期五";
            } else if (i == 7) {
                tv += " 星期六";
            }
            return tv;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts a one-second timer that shows a pay-within countdown in tv. payTime is a millisecond
     * timestamp as text, and recLen starts at (now - payTime) / 1000 seconds; a payTime that is
     * not a number is swallowed by the catch and no timer starts.
     */
    public static void countDown(String payTime, final Activity mActivity,
                                 final TextView tv) {
        try {
            long longTime = Long.parseLong(payTime);
            long longTime2 = Calendar.getInstance().getTimeInMillis();
            int temps = (int) (longTime2 - longTime);
            recLen = temps / 1000;

            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {

                private static final int SECONDS = 60;

                private static final int MINUTES = 60 * 60;
                private int temp;
                private int temp2;

                @Override
                public void run() {

                    // The TimerTask runs on the timer's own thread, so each tick is posted to the
                    // UI thread, where recLen changes and the view is touched.
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // recLen is decremented before display, so the first text, shown one
                            // second after the start, is one below the starting value.
                            recLen--;
                            temp = recLen / SECONDS;
                            temp2 = recLen % SECONDS;
                            // Once the activity is finishing the timer is cancelled, so it stops
                            // posting to a closing screen.
                            if (mActivity.isFinishing()) {
                                timer.cancel();
                            } else {

                                // After the decrement: 0 hides tv and stops; 60 or below shows
                                // seconds only; 61 to 3600 (MINUTES holds the seconds in an hour)
                                // shows minutes and seconds, e.g. 125 gives 请在02分05秒内支付; above
                                // 3600 hides tv and stops.
                                if (recLen == 0) {
                                    tv.setVisibility(View.GONE);
                                    timer.cancel();
                                } else if (recLen <= SECONDS) {
                                    tv.setVisibility(View.VISIBLE);
                                    tv.setText("请在"
                                            + (recLen < 10 ? "0" + recLen : recLen)
                                            + "秒内支付");
                                } else if (recLen <= MINUTES) {
                                    if (recLen > SECONDS) {
                                        tv.setVisibility(View.VISIBLE);
                                        tv.setText("请在"
                                                + (temp < 10 ? "0" + temp : temp)
                                                + "分"
                                                + (temp2 < 10 ? "0" + temp2 : temp2)
                                                + "秒内支付");
                                    }
                                } else {
                                    tv.setVisibility(View.GONE);
                                    timer.cancel();
                                }
                            }
                        }
                    });
                }
            };

            // First tick after one second, then every second; fixed-rate scheduling runs missed
            // ticks to catch up after a delay.
            timer.scheduleAtFixedRate(task, 1000, 1000);
        } catch (Exception e) {
        }
    }

    /**
     * Accepts exactly eleven characters: 1, one character from the bracket class, then nine
     * digits; the pattern is compiled on every call.
     */
    public static boolean isMobileNO(String mobiles) {
        Pattern p = Pattern
                .compile("^[1][3,4,5,7,8][0-9]{9}$"); // 验证手机号
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 判断是否是邮箱
     *
     * @param email
     * @return
     */
    public static boolean checkEmail(String email) {
        String regex = ("\\w+@\\w+\\.[a-z]+(\\.[a-z]+)?");
        return Pattern.matches(regex, email);
    }

    /**
     * 判断是否是数字
     *
     * @param str
     * @return
     */
    public static boolean isNumber(String str) {
        if (str == null) {
            return false;
        }
        // One to thirty ASCII digits and nothing else; "" and "12a" give false, as does null
        // above.
        Pattern pattern = Pattern.compile("[0-9]{1,30}");
        return pattern.matcher(str).matches();
    }

    // 动态获取窗口大小
    public static int getWindowHeight(Activity context) {
        // Reads the default display's metrics through the activity's window manager, so this is
        // the display height in pixels, not the height of any view.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public static int Dp2Px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 is 5.0, giving 5.
        return (int) (dpValue * scale + 0.5f);
    }

    // 根据手机的分辨率从 px(像素) 的单位 转成为 dp
    public static int Px2Dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 5 px at density 1.5 is about 3.33, plus 0.5 truncates to 3.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 字符串比较是否相等，为空不参与比较
     *
     * @param str1
     * @param str2
     * @return
     */
    public static boolean isEquals(String str1, String str2) {
        // Null or empty on either side returns false, so two empty strings do not count as equal
        // here.
        if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
            return false;
        }
        if (str1.equals(str2)) {
            return true;
        }
        return false;
    }

    /**
     * 格式化金额显示
     *
     * @param tv
     * @param price
     */
    public static void setPrice(TextView tv, int price) {
        // price is in hundredths: 12345 becomes 123.45 and shows "￥123.45"; dividing by 100.0
        // keeps the cents integer division would lose, and the #.## pattern drops trailing zeros,
        // so 1200 shows "￥12".
        float fl = (float) (price / 100.0);
        tv.setText("￥" + new java.text.DecimalFormat("#.##").format(fl));
    }

    /**
     * Same as the int overload for a price already held as a double in hundredths.
     */
    public static void setPrice(TextView tv, double price) {
        float fl = (float) (price / 100.0);
        tv.setText("￥" + new java.text.DecimalFormat("#.##").format(fl));
    }

    /**
     * 如果本身是﹩123
     *
     * @param tv
     * @param price
     */
    public static void setPrice(TextView tv, String price) {
        // Only prepends ￥; the text is shown exactly as given.
        tv.setText("￥" + price);
    }

    /**
     * 如果本身是分，不是元
     *
     * @param tv
     * @param price
     */
    public static void setPrice2(TextView tv, String price) {
        // A price that is null or not a number leaves p at 0, so the view shows ￥0; otherwise the
        // value is read as hundredths, e.g. "250" shows ￥2.5.
        float p = 0;
        try {
            p = Float.valueOf(price);
        } catch (Exception e) {
        }

        tv.setText("￥" + new java.text.DecimalFormat("#.##").format(p / 100.0));
    }

    public static String toUtf8(String code) {
        // Encodes to UTF-8 bytes and decodes them with the same charset; a null code lands in the
        // catch, is printed and gives "".
        String String = "";
        try {
            byte[] converttoBytes = code.getBytes("UTF-8");
            String = new String(converttoBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String;
    }

    /**
     * 读取网络配置文件
     */
    public static Properties getNetConfigProperties() {
        // Loads agentconfig.properties from the /assets path on the class path; an IOException
        // while reading is printed, and whatever keys were loaded, possibly none, are returned.
        Properties props = new Properties();
        InputStream in = OthersUtils.class
                .getResourceAsStream("/assets/agentconfig.properties");
        try {
            props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return props;
    }

    /**
     * 参数编码
     *
     * @param param
     * @return
     */
    public static String encodeParams(String param) {
        // URL-encodes param as UTF-8 form data, so a space becomes + and non-ASCII characters
        // become %XX bytes; "none" comes back only if UTF-8 were unsupported.
        String string = "none";
        try {
                string = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * 将list中元素转化为字符串，用","连接
     *
     * @param list
     * @return
     */
    public static String listToString(List<String> list) {
        // Joins with commas and no trailing comma: ["a","b","c"] gives "a,b,c", one element gives
        // it alone, and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        if (list.size() == 1) {
            sb.append(list.get(0));
        } else if (list.size() > 1) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
                if (i != list.size()-1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }
}
