package ro.melritec.syncapp.models;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * password comes from LoginModel; only the retyped copy is held here.
 */
public class RegisterModel extends LoginModel {

    private String retypedPassword;

    public RegisterModel(String email, String password1, String password2) {
        super(email, password1);
        retypedPassword = password2;
    }

    /**
     *
     * @return true if password has at least 4 characters
     */
    public boolean passwordLargerThanThree() {
        // Counts UTF-16 characters, so "abcd" passes and "abc" fails.
        return password.length() >= 4;
    }

    /**
     *
     * @return true if the two passwords match
     */
    public boolean passwordsAreIdentical() {
        return password.equals(retypedPassword);
    }

    /**
     *
     * @return true if password contains at least one letter
     */
    public boolean passwordHasChar() {
        // Only ASCII letters count. matches() covers the whole string, so the .* wrappers are
        // needed, and "." stops at line breaks.
        Pattern pattern = Pattern.compile(".*[a-zA-Z]+.*");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     *
     * @return true if the password contains at least one number
     */
    public boolean passwordHasNumber() {
        // Only ASCII digits 0-9 count, under the same whole-string matching.
        Pattern pattern = Pattern.compile(".*[0-9]+.*");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }
}
