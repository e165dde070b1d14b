package melritia.common;

import java.time.LocalDate;

// A stored date, kept as ISO text "yyyy-MM-dd"; "1815-06-18" gives the year 1815.
public class Date {

    public final int year;
    
    public Date(String date) {
        year = LocalDate.parse(date).getYear();
    }
}
