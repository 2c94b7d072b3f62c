package co.calvirio.drivesafe.activity;

/**
 * One speed dial. The columns travel in these fields: row id as title, name as value, number as
 * hint.
 */
public class FormField {


    String title;
    String value;
    String hint;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }


}
