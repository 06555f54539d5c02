package pl.sysazo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.sysazo.Activitis.LoginActivity;
import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Activitis.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void splashLeadsAFreshInstallToLogin() throws Exception {
        AppRun.server();
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = AppRun.nextStarted(10000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashLeadsAnActivatedMemberToTheMainScreen() throws Exception {
        AppRun.activate("+48600100300");
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = AppRun.nextStarted(10000);
        assertEquals(MainBNActivity.class.getName(), next.getComponent().getClassName());
    }
}
