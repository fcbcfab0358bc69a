package nl.brileto.designtest.extensions

import nl.brileto.designtest.utilities.AlmaLog
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

//This returns true if the time looks like "9 am" or "9:33 am" otherwise false

fun Locale.hasAmPmClock(): Boolean {
    val sdf = DateFormat.getTimeInstance(DateFormat.MEDIUM, this);

    if (sdf !is SimpleDateFormat) {
        throw Exception("No simple date format");
    }

    val pattern = sdf.toPattern();
    AlmaLog.d("SIMPLE $pattern");
    if (pattern.contains("a")) {
        return true;
    }

    return false;
}
