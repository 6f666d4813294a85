/*
 * Converts between Date objects, "yyyy-MM-dd HH:mm:ss" strings and the "/Date(millis+zone)/" JSON
 * date form, formats dates for workspace and message display, and computes timestamps a number of
 * months or days in the past. The formatters are static fields shared by every caller.
 * deleteUnReadMsg3MonthBefor walks CustomContent records and deletes read ones created more than
 * three months ago.
 */
package com.calvidor.zzq.zygdoctor.util;

import com.calvidor.zzq.zygdoctor.db.CustomContent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PareDateUtil {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Pattern "Z" yields the default zone's numeric offset, such as "+0800".
     */
    private static final SimpleDateFormat timezoneformat = new SimpleDateFormat("Z");
    private static SimpleDateFormat workspaceFormatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat msgFormatter = new SimpleDateFormat ("yyyy.MM.dd HH:mm");
	private PareDateUtil() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	
	public static String formatDate(Date date) {
		return date == null ? "" : dateFormat.format(date);
	}

	private static String getTimezone() {
		String timezone = timezoneformat.format(new Date());
		return timezone;
	}

	/**
	 * @category 将DOTNET自定义的JSON日期序列化字符串转为Date
	 * @param date“/Date(1365304823666+0800)/”
	 * @return 对应的Date，参数为空时返回null
	 */
	public static Date pareDate(String date) {
		Date _date = null;
		long millisecond = 0l;
		// Null, the empty string and the literal text "null" all give a null Date.
		if (date != null && !date.equals("") && !date.equals("null")) {
			// Keeps only the text inside the parentheses: "/Date(1365304823666+0800)/" becomes
			// "1365304823666+0800". If ")" is missing, indexOf returns -1 and substring throws.
			date = date.substring(date.indexOf("(") + 1, date.indexOf(")"));
			// Drops the offset ("+0800" or "-0500", if any), leaving "1365304823666" as epoch
			// milliseconds.
			int offset = Math.max(date.lastIndexOf("+"), date.lastIndexOf("-"));
			// Requiring offset > 0 keeps a leading minus sign for pre-1970 values: "-1000" has its
			// "-" at index 0 and stays whole, while "-1000+0800" is cut at index 5.
			if (offset > 0) {
				date = date.substring(0, offset);
			}
			// Any non-numeric remainder throws NumberFormatException to the caller.
			millisecond = Long.valueOf(date.trim());
			_date = new Date(millisecond);
		}
		return _date;
	}

	/**
	 * @category 将日期字符串转为规定格式，解析失败时原样返回
	 * @param str
	 *            '2013-04-07 14:47:03'
	 * @return “/Date(1365304823666+0800)/”
	 */
	public static String dateFormatTimezone(String str) {
		String date;
		try {
			Date date_tmp = dateFormat.parse(str);
			// The suffix is the device's offset at the moment of the call, not the offset in force
			// on the parsed date.
			date = "/Date(" + date_tmp.getTime() + getTimezone() + ")/";
		} catch (Exception e) {
			// A parse failure, including null input, returns the argument unchanged.
			date = str;
		}
		return date;
	}

    /**
     * 获取用于主页显示的时间  yyyy-MM-dd HH:mm
     * @param currentTime
     * @return
     */
	public static String getWorkspaceDate(Date currentTime) {
		String dateString = workspaceFormatter.format(currentTime);
		return dateString;
	}

    /**
     * 获取用于消息显示的时间  yyyy.MM.dd HH:mm
     * @param currentTime
     * @return
     */
	public static String getMsgDate(Date currentTime) {
		String dateString = msgFormatter.format(currentTime);
		return dateString;
	}

    /**
     * 删除三个月前的已读消息
     * @param customContents
     */
    public static void deleteUnReadMsg3MonthBefor(List<CustomContent> customContents) {
        Date now = new Date();
        Calendar dateTwo = Calendar.getInstance();
        // Calendar month arithmetic clamps the day, so May 31 minus three months gives the last
        // day of February.
        dateTwo.add(dateTwo.MONTH, -3);
        Date threeMonthBeforDate = dateTwo.getTime();
        for (CustomContent customContent : customContents) {
            if (!customContent.isUnRead()) {//如果不是未读消息就是阅读过的消息,将其删除
                Date msgDate = customContent.getDataCreateTime();
                // Records without a creation time are never deleted.
                if (msgDate != null) {
                    if (msgDate.before(threeMonthBeforDate))//消息时间在3个月前
                        customContent.delete();
                }
            }
        }
    }

    /**
     * 根据参数获取这段时间前的时间
     * @param nMouth
     * @return
     */
    public static String getBeforeMouthTime(int nMouth) {
        Calendar dateTwo = Calendar.getInstance();
        // Same month clamping as above; a negative nMouth moves the time forward.
        dateTwo.add(dateTwo.MONTH, -nMouth);
        Date BeforDate = dateTwo.getTime();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = formatter.format(BeforDate);
        return str;
    }

    /**
     * 根据参数获取这段时间前的时间
     * @param nDay
     * @return
     */
    public static String getBeforeDayTime(int nDay) {
        Calendar dateTwo = Calendar.getInstance();
        // Subtracting DAY_OF_YEAR carries into the year, so January 3 minus 5 days gives December
        // 29 of the previous year.
        dateTwo.add(dateTwo.DAY_OF_YEAR, -nDay);
        Date BeforDate = dateTwo.getTime();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = formatter.format(BeforDate);
        return str;
    }
}
