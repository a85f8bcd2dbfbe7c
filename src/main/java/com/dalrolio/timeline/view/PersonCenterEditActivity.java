/*
 * Builds one label and one single-line edit box per profile field at runtime, filled from the
 * shared user object, and on save sends only the fields whose trimmed text differs. FIELDS,
 * LABEL_KEYS, editTexts and the switch cases in getField and setField are all indexed alike, so
 * index i means the same field everywhere. The user object is the one UserManager holds, so values
 * set on success are seen by every screen that reads it.
 */
package com.dalrolio.timeline.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.UpdatePersonInfo;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.TimeLineLanguageKeys;

import java.util.HashMap;

/**
 * Edits the signed-in user's profile fields that PersonCenterReviewActivity shows. Save sends the
 * changed ones as an UpdatePersonInfo (uid, and userInfoMap keyed by the User's field names)
 * to the microblog user/update, and once the server agrees copies them onto UserManager's user
 * and closes.
 */
public class PersonCenterEditActivity extends BaseActivity {
    /**
     * The User's field names, in the order of the rows; each row's label key is beside it.
     */
    private static final String[] FIELDS = {"nickName", "motto", "nation", "region", "lifestatus", "like"};
    /**
     * Adding a field needs an entry here, one in FIELDS and a case in both getField and setField,
     * since all four are matched by index.
     */
    private static final String[] LABEL_KEYS = {TimeLineLanguageKeys.KEYS_NICKNAME, TimeLineLanguageKeys.KEYS_SIGN,
            TimeLineLanguageKeys.KEYS_NATION, TimeLineLanguageKeys.KEYS_CITY,
            TimeLineLanguageKeys.KEYS_EMOTION_STATE, TimeLineLanguageKeys.KEYS_HOBBY};

    private final EditText[] editTexts = new EditText[FIELDS.length];
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_edit);
        // This is UserManager's own user object, which setField later changes in place.
        user = UserManager.getInstance().user;
        MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.main_title_bar);
        titleBar.setTitle(LanguageManager.getLangByKey(TimeLineLanguageKeys.KEYS_PROFILE_EDIT));
        titleBar.setLeftImageResource(R.drawable.back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout fields = (LinearLayout) findViewById(R.id.person_edit_fields);
        for (int i = 0; i < FIELDS.length; i++) {
            TextView label = new TextView(this);
            label.setText(LanguageManager.getLangByKey(LABEL_KEYS[i]));
            fields.addView(label);
            editTexts[i] = new EditText(this);
            editTexts[i].setSingleLine(true);
            editTexts[i].setText(getField(i));
            fields.addView(editTexts[i]);
        }
        Button save = (Button) findViewById(R.id.person_edit_save);
        save.setText(LanguageManager.getLangByKey(TimeLineLanguageKeys.KEYS_SAVE));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Collects the changed fields by comparing each trimmed box with the stored value, a null
     * stored value counting as empty. Example: a stored nickname "Ann" and typed " Ann " give
     * "Ann", so nothing is sent for it; a null motto left blank is also unchanged.
     */
    private void save() {
        final HashMap<String, Object> changed = new HashMap<>();
        for (int i = 0; i < FIELDS.length; i++) {
            String value = editTexts[i].getText().toString().trim();
            String old = getField(i);
            if (!value.equals(old == null ? "" : old)) {
                changed.put(FIELDS[i], value);
            }
        }
        // With nothing changed no request is made and the screen just closes.
        if (changed.isEmpty()) {
            finish();
            return;
        }
        UpdatePersonInfo updatePersonInfo = new UpdatePersonInfo();
        updatePersonInfo.setUid(user.getUid());
        updatePersonInfo.setUserInfoMap(changed);
        HttpController.getInstance().updateUser(updatePersonInfo, new TimelineCallback() {
            @Override
            public void onSuccess(String bodyJson) {
                // Only the sent fields are copied back, with the trimmed text that was sent, so
                // the local user matches what the server took.
                for (int i = 0; i < FIELDS.length; i++) {
                    if (changed.containsKey(FIELDS[i])) {
                        setField(i, (String) changed.get(FIELDS[i]));
                    }
                }
                finish();
            }

            @Override
            public void onFailed(int code, String msgJson) {
                // On failure the screen stays open with the edits in place, so Save can be pressed
                // again.
                Toast.makeText(PersonCenterEditActivity.this, "Saving failed (" + code + ")", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Index 5 and anything beyond fall to the default case, the hobby, which FIELDS sends under
     * the name "like".
     */
    private String getField(int index) {
        switch (index) {
            case 0:
                return user.getNickName();
            case 1:
                return user.getMotto();
            case 2:
                return user.getNation();
            case 3:
                return user.getRegion();
            case 4:
                return user.getLifestatus();
            default:
                return user.getHobby();
        }
    }

    /**
     * Must use the same index-to-field mapping as getField, or a saved value would land on the
     * wrong field.
     */
    private void setField(int index, String value) {
        switch (index) {
            case 0:
                user.setNickName(value);
                break;
            case 1:
                user.setMotto(value);
                break;
            case 2:
                user.setNation(value);
                break;
            case 3:
                user.setRegion(value);
                break;
            case 4:
                user.setLifestatus(value);
                break;
            default:
                user.setHobby(value);
                break;
        }
    }
}
