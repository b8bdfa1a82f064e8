package app.tips;

/** The tip shown in the clock box before a level. */
public class TipRecord {
   public String text;
}
