/*
 * Converts between epoch milliseconds, Date and text with SimpleDateFormat patterns in the default
 * locale, and compares dates by calendar day. Errors are printed and returned as null, an empty
 * string or false rather than thrown.
 */
package ai.soldavik.fid.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {

  const val DATE_TIME_ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
  const val DATE_FORMAT = "dd/MM/yyyy"
  const val DATE_TIME_FORMAT = "HH:mm dd/MM/yyyy"

  fun formatDate(dateMillisecond: Long, dateFormatPattern: String): String? {
    return try {
      // A new formatter is made per call; an invalid pattern throws IllegalArgumentException,
      // giving null.
      SimpleDateFormat(dateFormatPattern, Locale.getDefault()).format(dateMillisecond)
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  fun getDate(
    dateString: String,
    pattern: String
  ): Date? {
    return try {
      SimpleDateFormat(pattern, Locale.getDefault()).parse(dateString)
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  fun convertDateString(inputDate: String, inputPattern: String, outputPattern: String): String {
    return try {
      getDate(inputDate, inputPattern)?.let {
        SimpleDateFormat(outputPattern, Locale.getDefault()).format(it)
      } ?: ""
    } catch (e: Exception) {
      e.printStackTrace()
      ""
    }
  }

  fun isSameDay(date1: Date, date2: Date): Boolean {
    return try {
      val calendarCompare1 = Calendar.getInstance()
      calendarCompare1.time = date1
      val calendarCompare2 = Calendar.getInstance()
      calendarCompare2.time = date2
      // Year is checked too, so 1 Jan 2023 and 1 Jan 2024, both day 1, differ.
      calendarCompare1[Calendar.DAY_OF_YEAR] == calendarCompare2[Calendar.DAY_OF_YEAR] &&
          calendarCompare1[Calendar.YEAR] == calendarCompare2[Calendar.YEAR]
    } catch (e: Exception) {
      e.printStackTrace()
      false
    }
  }
}
