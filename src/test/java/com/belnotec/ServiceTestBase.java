package com.belnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnotec.objects.Global;
import com.belnotec.webservice.CallWebService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stub.WebServiceStub;

/** Runs each test against a fresh web-service stand-in, with nobody logged in. */
public abstract class ServiceTestBase {
    protected WebServiceStub stub;
    protected CallWebService call;

    @Before
    public void startService() throws IOException {
        stub = new WebServiceStub(0);
        point(stub.port());
        call = new CallWebService(RuntimeEnvironment.getApplication());
        call.logOut();
    }

    @After
    public void stopService() {
        stub.stop();
    }

    protected static void point(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    /** Registers and logs in name as the app does, and uploads pictures 10 px wide a letter of their name, 20 px high. */
    protected int loginAndUpload(String name, String... images) throws Exception {
        call.register(name, "pw", name + "@mail.test");
        JSONObject user = new JSONObject(call.login(name, "pw"));
        Global.username = user.getString("username");
        Global.id = user.getInt("id");
        for (String image : images)
            assertEquals("true", call.uploadImage(Base64.getEncoder().encodeToString(png(image.length() * 10, 20)), image, name));
        return Global.id;
    }

    protected static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper until what the app's threads post makes cond true. */
    protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
