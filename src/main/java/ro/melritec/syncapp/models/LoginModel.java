package ro.melritec.syncapp.models;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Email and password as typed on the login screen.
 */
public class LoginModel {

    public String email;
    public String password;

    public LoginModel(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /**
     *
     * @return true if email has the form name@domain.tld
     */
    public boolean properEmail() {
        Pattern pattern = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
