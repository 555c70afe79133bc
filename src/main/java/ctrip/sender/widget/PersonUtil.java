package ctrip.sender.widget;

public class PersonUtil {

    /** 1 when the text is all ASCII (Latin letters, digits, signs), else 0. */
    public static int isEnString(String text) {
        // Null gives 0, while the empty string gives 1.
        if (text == null) {
            return 0;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0x7F) {
                return 0;
            }
        }
        return 1;
    }
}
