/*
 * Shows details for the image held in Global.img on one card and its uploader's profile on a
 * second card, and lets the user flip between the cards, search for the uploader or follow them.
 * onCreate fills the image fields from Global.img, then starts the Update thread. That thread
 * fetches the uploader's profile and polls until the bitmap exists, posting each result to the UI
 * through the shared handler. Follow state is read from Main.sql. Clicks change it on a worker
 * thread only after the server call succeeds, and onResume re-reads it.
 */
package com.belnotec.sexygirls;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnotec.objects.Global;
import com.belnotec.objects.User;
import com.belnotec.webservice.CallWebService;
import com.umeng.analytics.MobclickAgent;

public class InfoImg extends Activity implements OnClickListener{

    TextView vote,name,up,up2,size,date,liked,followed,email,fb,uploaded,namealias;
    Button btnl,btnl2,btnr,btnr2,btnview,btnfollow;
    LinearLayout ll1,ll2,ll;
    /**
     * Kept as a field so onDestroy can interrupt the thread when the screen goes away.
     */
    Update update;
    String response;
    CallWebService call;
    /**
     * Created on the main thread in onCreate, so runnables posted to it from worker threads run
     * where views may be touched.
     */
    Handler handler;
    /**
     * onPause drops the window transition while this is 0. The slide-out end handler sets it back
     * to 0 before finishing.
     */
    int anim=0;
    /**
     * Starts as a stub holding only the uploader's id and name from Global.img. Update then
     * replaces it with the profile parsed from the server, and btnview reads whichever object is
     * current.
     */
    User u;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infoimg);


        vote = findViewById(R.id.txtVoted);
        name = findViewById(R.id.txtName);
        up = findViewById(R.id.txtUploader);
        up2 = findViewById(R.id.txtUploader2);
        btnl = findViewById(R.id.btnUploaderInfo);
        btnr = findViewById(R.id.btnUploaderInfo1);
        btnl2 = findViewById(R.id.btnUploaderInfo2);
        btnr2 = findViewById(R.id.btnUploaderInfo3);
        size = findViewById(R.id.txtMeasure);
        btnview = findViewById(R.id.btnview);
        ll1 = findViewById(R.id.llimg);
        ll2 = findViewById(R.id.lluploader);
        btnfollow = findViewById(R.id.btnfollow);
        date = findViewById(R.id.txtDate);
        liked = findViewById(R.id.txtFavorite);
        followed = findViewById(R.id.txtFollowed);
        email = findViewById(R.id.txtEmail);
        fb = findViewById(R.id.txtFb);
        uploaded = findViewById(R.id.txtUpload);
        namealias = findViewById(R.id.txtNameAlias);

        btnl.setOnClickListener(this);
        btnr.setOnClickListener(this);
        btnl2.setOnClickListener(this);
        btnr2.setOnClickListener(this);
        btnview.setOnClickListener(this);
        btnfollow.setOnClickListener(this);


        // Concatenating with "" turns the count into text before it reaches setText.
        vote.setText(""+ Global.img.favor);
        name.setText(Global.img.getName());
        up.setText(Global.img.user);
        up2.setText(Global.img.user);

        // The bitmap may still be loading. The placeholder stays until Update sees getBm() become
        // non-null and writes the real size, for example "800x600".
        if(Global.img.getBm() != null)
            size.setText(Global.img.getBm().getWidth() + "x" + Global.img.getBm().getHeight());
        else
            size.setText(getString(R.string.loading));


        call = new CallWebService(this);
        handler = new Handler();
        u = new User();
        u.setId(Global.img.userid);
        u.setUploader(Global.img.user);
        btnview.setText(getString(R.string.viewuser)+ " "+ Global.img.user);
        // Started once call, handler and u are set: the thread uses all three.
        update = new Update();
        update.start();

        // The follow state is looked up in the local store by the uploader id turned into a
        // string. onResume repeats this check.
        if(Main.sql.getfollow(""+Global.img.userid))
            btnfollow.setText(R.string.unfollow);
        else
            btnfollow.setText(R.string.follow);

        // This is the outer layout. The same view slides out in dispatchTouchEvent before the
        // activity finishes.
        ll = findViewById(R.id.llout);
        ll.startAnimation(AnimationUtils.loadAnimation(this, R.anim.downin));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An interrupt wakes Update from its Thread.sleep polling. The InterruptedException lands
        // in its catch and the thread returns, so it stops waiting for a bitmap once the screen is
        // gone.
        if(update != null)
            if(update.isAlive())update.interrupt();
    }

    @Override
    public void onClick(View v) {

        // flip between the image info card and the uploader info card
        if(v.getId() == btnl.getId() || v.getId() == btnr.getId() || v.getId() == btnl2.getId() || v.getId() == btnr2.getId()){

            // If ll1 is showing, the image card is in front, so ll1 flips out and ll2 flips in.
            // The outgoing card is hidden only when its animation ends or is cancelled. The
            // incoming card is made visible at once so it is drawn during its flip-in.
            if(ll1.getVisibility() == View.VISIBLE){
                try{
                    Animator a1 = AnimatorInflater.loadAnimator(InfoImg.this, R.animator.card_flip_left_out);
                    Animator a2 = AnimatorInflater.loadAnimator(InfoImg.this, R.animator.card_flip_left_in);
                    a1.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            ll1.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                            ll1.setVisibility(View.GONE);
                        }
                    });
                    a1.setTarget(ll1);
                    a2.setTarget(ll2);
                    a1.start();
                    a2.start();
                    ll2.setVisibility(View.VISIBLE);
                }
                catch(Exception | Error e){
                    ll1.setVisibility(View.GONE);
                    ll2.setVisibility(View.VISIBLE);
                }
            }
            else{
                // This mirrors the branch above with the roles reversed: ll2 flips out and ll1
                // flips back in.
                try{
                    Animator a1 = AnimatorInflater.loadAnimator(InfoImg.this, R.animator.card_flip_left_out);
                    Animator a2 = AnimatorInflater.loadAnimator(InfoImg.this, R.animator.card_flip_left_in);
                    a1.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            ll2.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                            ll2.setVisibility(View.GONE);
                        }
                    });
                    a1.setTarget(ll2);
                    a2.setTarget(ll1);
                    a1.start();
                    a2.start();
                    ll1.setVisibility(View.VISIBLE);
                }
                catch(Exception| Error e){
                    ll2.setVisibility(View.GONE);
                    ll1.setVisibility(View.VISIBLE);

                }
            }

        }
        if(v.getId() == btnview.getId()){

            // The uploader is handed to MainSearch through Global fields rather than intent
            // extras. REORDER_TO_FRONT brings an existing MainSearch forward instead of stacking a
            // new copy.
            Global.userSearch = u.getUploader();
            Global.userSearchId = u.getId();
            Intent i = new Intent(this,MainSearch.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        }
        if(v.getId() == btnfollow.getId()){
            // An empty or null username means no one is logged in, so Login opens with request
            // code 5. When the user returns, onResume refreshes the button label.
            if(Global.username == null || Global.username.length() <=0){
                Intent in = new Intent(this,Login.class);
                startActivityForResult(in, 5);
                Toast.makeText(getApplicationContext(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
            }
            else{
                // The current local state picks the action: a user not yet followed gets a follow,
                // otherwise an unfollow.
                if( Main.sql.getfollow(""+Global.img.userid) == false){
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try{
                                // Each worker thread builds its own CallWebService instead of
                                // sharing the field used by Update.
                                CallWebService call = new CallWebService(InfoImg.this);
                                call.memberAction(Global.img.userid,Global.id,CallWebService.MEMBER_ACTION_FOLLOW);
                                // The local store changes only after memberAction returns without
                                // throwing. A failed network call leaves the stored state and the
                                // button label as they were and shows only the noconnect toast.
                                Main.sql.follow(""+Global.img.userid);
                                // The toast and the label change have to run on the main thread,
                                // so they are posted through the handler.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(InfoImg.this, R.string.followed,Toast.LENGTH_SHORT).show();
                                        btnfollow.setText(R.string.unfollow);
                                    }
                                });


                            }catch(Exception e){
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(InfoImg.this, R.string.noconnect,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                }
                else{
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try{
                                CallWebService call = new CallWebService(InfoImg.this);
                                // This mirrors the follow path: the server unfollow must succeed
                                // before the local record is removed and the label reverts.
                                call.memberAction(Global.img.userid,Global.id,CallWebService.MEMBER_ACTION_UNFOLLOW);
                                Main.sql.unfollow(""+Global.img.userid);
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(InfoImg.this, R.string.unfollowed,Toast.LENGTH_SHORT).show();
                                        btnfollow.setText(R.string.follow);
                                    }
                                });


                            }catch(Exception e){
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(InfoImg.this, R.string.noconnect,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                }

            }
        }

    }

    // a touch that no view consumes closes the screen with a slide-out animation
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The views get the event first. A false result means no view consumed it, and this holds
        // for every unconsumed event, not only taps.
        boolean b = super.dispatchTouchEvent(ev);
        if(b == false){
            Animation an =  AnimationUtils.loadAnimation(this, R.anim.downout);
            an.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    anim = 0;
                    // The activity finishes only after the slide-out ends, so the animation is
                    // seen in full.
                    finish();

                }
            });
            ll.startAnimation(an);
        }
        // The original result is passed on, so the framework still sees the event as unconsumed.
        return b;
    }



    // loads the uploader's details, then waits for the image bitmap to show its size
    class Update extends Thread{

        @Override
        public void run() {
            try{

                // getUserInfo returns the raw response, and User(String) parses it. If either one
                // throws, the profile is never shown, but the bitmap polling below still runs
                // because it is in its own try block.
                String res = call.getUserInfo(Global.img.userid);
                u = new User(res);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // An exception in any getter, such as a null name, silently stops the
                        // remaining field updates. Fields already set keep their new values.
                        try{
                            liked.setText(""+u.getLike());
                            followed.setText(""+u.getFollowed());
                            email.setText(u.getEmail());
                            fb.setText(u.getFb());
                            uploaded.setText(""+u.getUpload());

                            // The real name is used when it is non-empty, otherwise the uploader
                            // handle. An alias is appended in parentheses, so name "Ann" with
                            // alias "a1" shows "Ann(a1)".
                            String n = "";

                            if(u.getName().length()>0)
                                n = u.getName();
                            else n = u.getUploader();

                            if(u.getAlias().length()>0)
                                n+= "("+u.getAlias() +")";

                            namealias.setText(n);

                            up.setTextColor(u.getColor());
                            up2.setTextColor(u.getColor());

                            date.setText(u.getDate());

                        }
                        catch(Exception e){
                        }
                    }
                });

            }
            catch(Exception e){}
            try{

                // The loop polls every 400 ms with no upper bound. It ends only when the bitmap
                // appears or the thread is interrupted.
                while(Global.img.getBm() == null){
                    Thread.sleep(400);
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        size.setText(Global.img.getBm().getWidth() + "x" + Global.img.getBm().getHeight());

                    }
                });


            }
            catch(Exception e){}
        }

    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
        // The state is re-read so the label stays correct after returning from Login or from
        // another screen that changed it.
        if(Main.sql.getfollow(""+Global.img.userid))
            btnfollow.setText(R.string.unfollow);
        else
            btnfollow.setText(R.string.follow);

    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        // Passing 0,0 suppresses the default window animation, because this screen runs its own
        // downin and downout animations on ll.
        if(anim==0)
            overridePendingTransition(0,0);

        super.onPause();
    }
}
