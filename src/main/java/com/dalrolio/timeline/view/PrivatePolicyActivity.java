/*
 * Asks the user to accept the timeline rules before going on: the confirm button stays disabled
 * until the checkbox is ticked. Confirming stores the accepted rules version passed in the intent,
 * both on the device under a key for each user and through FirebaseManager, then returns RESULT_OK
 * to the caller. Going back without ticking returns RESULT_CANCELED. When SwitchUtils.forumLog is
 * on, confirming also sends an event log through JniController.
 */
package com.dalrolio.timeline.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.controller.SwitchUtils;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.optc.log.SharePrefrenceUtil;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.UserManager;
import com.google.gson.JsonObject;

public class PrivatePolicyActivity extends BaseActivity {
    private TextView titleView;
    private TextView contentView;
    private CheckBox checkBoxView;
    private Button confirmView;
    /**
     * The rules version being accepted, read from the "version" extra with 0 when absent; it is
     * written unchanged to both stores.
     */
    private int version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        version = getIntent().getIntExtra("version", 0);
        titleView = (TextView) findViewById(R.id.title_tv);
        contentView = (TextView) findViewById(R.id.content_tv);
        checkBoxView = (CheckBox) findViewById(R.id.checkbox);
        confirmView = (Button) findViewById(R.id.confirm_btn);

        titleView.setText(LanguageManager.getLangByKey("112171"));
        contentView.setText(LanguageManager.getLangByKey("4100035"));
        checkBoxView.setText(LanguageManager.getLangByKey("154109"));
        confirmView.setText(LanguageManager.getLangByKey("112172"));
        // Disabled at the start, and the checkbox listener then keeps it enabled exactly while the
        // box is ticked.
        confirmView.setEnabled(false);
        checkBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmView.setEnabled(true);
                } else {
                    confirmView.setEnabled(false);
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event log goes through the native bridge as a "postEventlog" call with the
                // "CMYForum" tag and a JSON body whose event is "enterForum".
                if (SwitchUtils.forumLog) {
                    JsonObject data = new JsonObject();
                    data.addProperty("event", "enterForum");
                    JniController.getInstance().excuteJNIVoidMethod(
                            "postEventlog", new Object[]{"CMYForum",
                                    data.toString()});
                }
                // The key joins "timeline_rule" and the current uid, e.g. uid "abc" uses
                // "timeline_rule" + "abc", so each account on the device keeps its own accepted
                // version.
                SharePrefrenceUtil.putInt(getApplicationContext(), "timeline_rule"
                        + UserManager.getInstance().user.getUid(), version);
                FirebaseManager.getInstance(getApplicationContext()).setRegulationVersion(version);
                // RESULT_OK is set only here, after both stores are written, so the caller can
                // tell an accepted policy from a dismissed one.
                PrivatePolicyActivity.this.setResult(RESULT_OK);
                PrivatePolicyActivity.this.finish();

            }
        });
    }

    @Override
    public void onBackPressed() {
        // With the box unticked it sets RESULT_CANCELED before the normal back handling; with it
        // ticked no result is set here.
        if(!checkBoxView.isChecked())
        {
            this.setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }
}
