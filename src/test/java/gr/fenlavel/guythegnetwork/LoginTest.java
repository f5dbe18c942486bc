package gr.fenlavel.guythegnetwork;

import org.junit.Test;

public class LoginTest extends DeviceTestBase {

    @Test
    public void logsInWithTheRightPasswordOnly() throws Exception {
        user("anna", "secret1", 37.98, 23.72);
        Login login = logIn("anna", "", false);
        toast("Both fields must be filled.");
        type(login, R.id.password_editxt, "wrong");
        click(login, R.id.login_btn);
        toast("Wrong Username/Password");
        device.run(3.5);
        type(login, R.id.password_editxt, "secret1");
        click(login, R.id.login_btn);
        device.until(MainActivity.class);
    }
}
