/*
 * Calls CallWebService directly while a WebServiceStub answers, and checks the text it returns.
 * The tests cover registration, login, paging, likes and the hot order, member image lists,
 * follows, profile edits, password changes, connectivity and logout. Global.id and
 * Global.userSearchId steer several calls, so tests set them first. One test starts its own
 * HttpServer to return an answer that is not an array.
 */
package com.belnotec.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnotec.ServiceTestBase;
import com.belnotec.objects.Global;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallWebServiceTest extends ServiceTestBase {
    @Before
    public void firstRandomPage() {
        // randIndex is static and would carry over between tests, so it is reset before each one.
        CallWebService.randIndex = 1;
    }

    static List<String> names(String json) throws Exception {
        JSONArray a = new JSONArray(json);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) names.add(a.getJSONObject(i).getString("name"));
        return names;
    }

    @Test
    public void registerAndLogin() throws Exception {
        JSONObject reg = new JSONObject(call.register("ann", "secret", "ann@mail.test"));
        assertEquals("false", call.register("ann", "other", "x@mail.test"));
        JSONObject user = new JSONObject(call.login("ann", "secret"));
        assertEquals(reg.getInt("id"), user.getInt("id"));
        assertEquals("ann@mail.test", user.getString("email"));
        assertEquals(1, user.getInt("active"));
        // A wrong password also answers the literal false rather than a JSON record; Login shows
        // err_loginpass for this.
        assertEquals("false", call.login("ann", "wrong"));
    }

    @Test
    public void uploadedImagesListNewestFirstWithTheirPicture() throws Exception {
        int ann = loginAndUpload("ann", "one", "two");
        JSONObject newest = new JSONArray(call.serviceImageAll(0)).getJSONObject(0);
        assertEquals("two", newest.getString("name"));
        assertEquals("ann", newest.getString("user"));
        assertEquals(ann, newest.getInt("userid"));
        assertTrue(newest.getString("url").startsWith("http://webservice.example/"));
        byte[] picture = new java.net.URL(newest.getString("url")).openStream().readAllBytes();
        assertEquals(30, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture)).getWidth());
    }

    @Test
    public void pagesHoldEighteenImages() throws Exception {
        String[] images = new String[20];
        for (int i = 0; i < 20; i++) images[i] = "img" + i;
        loginAndUpload("ann", images);
        // With 20 uploads and 18 images per page, page 0 holds the 18 newest and page 1 the last
        // two, oldest last.
        assertEquals(18, names(call.serviceImageAll(0)).size());
        assertEquals(List.of("img1", "img0"), names(call.serviceImageAll(1)));
        List<String> first = names(call.serviceImageRandom());
        List<String> second = names(call.serviceImageRandom());
        // With randIndex at 1, two random calls together cover all 20 images and share none.
        assertEquals(20, first.size() + second.size());
        assertTrue(first.stream().noneMatch(second::contains));
    }

    @Test
    public void likesOrderHotAndUnlikeUndoesLike() throws Exception {
        loginAndUpload("ann", "one", "two", "three");
        int bob = loginAndUpload("bob");
        // Image ids follow upload order: 1 is one, 2 is two, 3 is three. Two likes on image 1 and
        // one on image 2 give the hot order one, two, three, and the second user has now liked two
        // images.
        call.memberAction(1, bob, CallWebService.MEMBER_ACTION_LIKE);
        call.memberAction(1, 1, CallWebService.MEMBER_ACTION_LIKE);
        call.memberAction(2, bob, CallWebService.MEMBER_ACTION_LIKE);
        assertEquals(List.of("one", "two", "three"), names(call.serviceImageHot(0)));
        assertEquals(2, new JSONObject(call.getUserInfo(bob)).getInt("liked"));

        // The unlikes drop image 1 to zero. A repeated like from the same user counts once, so
        // image 2 ends at favor 2 and leads the hot list.
        call.memberAction(1, bob, CallWebService.MEMBER_ACTION_UNLIKE);
        call.memberAction(1, 1, CallWebService.MEMBER_ACTION_UNLIKE);
        call.memberAction(2, 1, CallWebService.MEMBER_ACTION_LIKE);
        call.memberAction(2, 1, CallWebService.MEMBER_ACTION_LIKE);
        assertEquals(2, new JSONArray(call.serviceImageHot(0)).getJSONObject(0).getInt("favor"));
        assertEquals(List.of("two", "three", "one"), names(call.serviceImageHot(0)));

        call.memberAction(3, bob, CallWebService.MEMBER_ACTION_SHARE);
        assertEquals(1, new JSONArray(call.serviceImageAll(0)).getJSONObject(0).getInt("share"));
    }

    @Test
    public void hotFallsBackToRandomWhenTheAnswerIsNoArray() throws Exception {
        // This server on a free loopback port wraps its result in a SOAP envelope and picks the
        // result by whether the request asks for Hot.
        HttpServer odd = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        odd.createContext("/", ex -> {
            String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // busy is not a JSON array, and the test expects serviceImageHot to return the random
            // listing in its place.
            String result = request.contains(">Hot<") ? "busy" : "[{\"name\":\"random\"}]";
            byte[] answer = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<LoadImagesResponse xmlns=\"http://tempuri.org/\"><LoadImagesResult>" + result
                    + "</LoadImagesResult></LoadImagesResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        odd.start();
        try {
            point(odd.getAddress().getPort());
            assertEquals(List.of("random"), names(call.serviceImageHot(0)));
        } finally {
            odd.stop(0);
        }
    }

    @Test
    public void memberImagesOfTheSearchedUser() throws Exception {
        assertEquals("", call.serviceImageMember(0, CallWebService.LOAD_MEMBER_IMAGE_MEMBER));
        int ann = loginAndUpload("ann", "a1", "a2");
        int bob = loginAndUpload("bob", "b1");
        call.memberAction(1, bob, CallWebService.MEMBER_ACTION_LIKE);
        call.memberAction(ann, bob, CallWebService.MEMBER_ACTION_FOLLOW);

        Global.userSearchId = ann;
        // For the first user, member mode and upload mode both list that user's own uploads,
        // newest first.
        assertEquals(List.of("a2", "a1"), names(call.serviceImageMember(0, CallWebService.LOAD_MEMBER_IMAGE_MEMBER)));
        assertEquals(List.of("a2", "a1"), names(call.serviceImageMember(0, CallWebService.LOAD_MEMBER_IMAGE_UPLOAD)));
        Global.userSearchId = bob;
        assertEquals(List.of("b1"), names(call.serviceImageMember(0, CallWebService.LOAD_MEMBER_IMAGE_UPLOAD)));
        // For the second user, like mode lists the image they liked, and follow mode lists the
        // uploads of the user they follow.
        assertEquals(List.of("a1"), names(call.serviceImageMember(0, CallWebService.LOAD_MEMBER_IMAGE_LIKE)));
        assertEquals(List.of("a2", "a1"), names(call.serviceImageMember(0, CallWebService.LOAD_MEMBER_IMAGE_FOLLOW)));
    }

    @Test
    public void memberImagesByIdNeedALoggedInUser() throws Exception {
        int ann = loginAndUpload("ann", "a1");
        loginAndUpload("bob");
        // A user id given in place of a mode lists that user's uploads while someone is logged in;
        // after logout the answer is empty.
        assertEquals(List.of("a1"), names(call.serviceImageMember(0, ann)));
        call.logOut();
        assertEquals("", call.serviceImageMember(0, ann));
    }

    @Test
    public void followUnfollowAndLists() throws Exception {
        int ann = loginAndUpload("ann");
        int bob = loginAndUpload("bob");
        int cid = loginAndUpload("cid");
        // The arguments are followed user, then follower: the first user follows the other two and
        // is followed by the second.
        call.memberAction(bob, ann, CallWebService.MEMBER_ACTION_FOLLOW);
        call.memberAction(cid, ann, CallWebService.MEMBER_ACTION_FOLLOW);
        call.memberAction(ann, bob, CallWebService.MEMBER_ACTION_FOLLOW);
        assertEquals(1, new JSONObject(call.getUserInfo(bob)).getInt("followed"));
        assertEquals(2, new JSONArray(call.followList(ann)).length());
        assertEquals("[\"ann\",\"bob\",\"cid\"]", call.usernameList());

        Global.id = ann;
        // For Global.id, friendList holds the users followed in both directions. After the
        // unfollow it is empty, and followList keeps only the third user.
        assertEquals(bob, new JSONArray(call.friendList()).getJSONObject(0).getInt("id"));
        call.memberAction(bob, ann, CallWebService.MEMBER_ACTION_UNFOLLOW);
        assertEquals("[]", call.friendList());
        assertEquals("[{\"id\":" + cid + ",\"username\":\"cid\"}]", call.followList(ann));
        assertEquals(0, new JSONObject(call.getUserInfo(bob)).getInt("followed"));
    }

    @Test
    public void updateInfoAndChangePass() throws Exception {
        int ann = loginAndUpload("ann", "a1");
        // After updateInfo answers true, getUserInfo must return the new email, name and alias,
        // and uploaded must count the one image.
        assertEquals("true", call.updateInfo("ann", "Ann Lee", "lee@mail.test", "annie", "555", "annchat"));
        JSONObject info = new JSONObject(call.getUserInfo(ann));
        assertEquals("lee@mail.test", info.getString("email"));
        assertEquals("Ann Lee", info.getString("name"));
        assertEquals("annie", info.getString("alias"));
        assertEquals(1, info.getInt("uploaded"));

        // changePass needs the current password: a wrong one answers false, and after a change
        // only the new password logs in.
        assertEquals("false", call.changePass("ann", "wrong", "new"));
        assertEquals("true", call.changePass("ann", "pw", "new"));
        assertEquals("false", call.login("ann", "pw"));
        assertEquals(ann, new JSONObject(call.login("ann", "new")).getInt("id"));
    }

    @Test
    public void onlineWhileTheServiceAnswers() {
        // isOnline follows whether the service answers. Once the service is stopped, image
        // listings return null and getUserInfo returns an empty string.
        assertTrue(CallWebService.isOnline());
        stub.stop();
        assertFalse(CallWebService.isOnline());
        assertNull(call.serviceImageAll(0));
        assertEquals("", call.getUserInfo(1));
    }

    @Test
    public void logOutForgetsTheUser() throws Exception {
        loginAndUpload("ann");
        Global.userSearch = "ann";
        call.logOut();
        // logOut resets id to -1 and clears username and userSearch, while the service still
        // answers usernameList.
        assertEquals(-1, Global.id);
        assertEquals("", Global.username);
        assertEquals("", Global.userSearch);
        assertNotEquals("", call.usernameList());
    }
}
