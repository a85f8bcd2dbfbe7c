/*
 * Holds the signed-in User and the set of topic ids that user has liked, as one shared instance.
 * init clears the set and asks FirebaseManager for the user's likes, whose callback adds them
 * later. addUserLike and removeUserLike keep the set in step with local actions.
 */
package com.dalrolio.timeline.manager;

import android.content.Context;

import com.dalrolio.timeline.model.TopiclikeItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.IDataChangeList;

import java.util.ArrayList;
import java.util.HashSet;

public class UserManager {
    private static UserManager mInstance;
    /**
     * Must be assigned before init, which reads its uid.
     */
    public User user;
    /**
     * Filled asynchronously from the FirebaseManager callback, where entries are only added; init
     * clears it first, so another user does not keep the previous user's likes.
     */
    public HashSet<String> topiclikelist = new HashSet<>();
    private UserManager() {
    }
    public static UserManager getInstance() {
        if (mInstance == null) {
            synchronized (UserManager.class) {
                if (mInstance == null) {
                    mInstance = new UserManager();
                }
            }
        }
        return mInstance;
    }
    private void getTopiclikelist(Context context,String uid){
        FirebaseManager.getInstance(context).getUidLike(uid, new IDataChangeList<TopiclikeItem>() {
            @Override
            public void OnSuccess(ArrayList<TopiclikeItem> topiclikeItemArrayList) {
                // A null or empty list adds nothing and null items are skipped; a repeated topic
                // id is kept once by the set.
                if(topiclikeItemArrayList!=null&&topiclikeItemArrayList.size()>0){
                    for(TopiclikeItem item:topiclikeItemArrayList){
                        if(item!=null){
                            topiclikelist.add(item.getTopicid());
                        }
                    }
                }
            }

            @Override
            public void OnFailed() {

            }
        });
    }

    public void init(Context context){
        topiclikelist.clear();
        getTopiclikelist(context,user.getUid());
    }

    public void addUserLike(String topicid){
        topiclikelist.add(topicid);
    }
    public void removeUserLike(String topicid){
        topiclikelist.remove(topicid);
    }
}
