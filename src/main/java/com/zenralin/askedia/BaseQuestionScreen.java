/*
 * Base activity for screens that show one already-answered question, built from view components
 * that each draw one part of it. onCreate runs connection and ad setup, then a subclass hook, the
 * view lookup and onFactory, which reads the Question from the launching intent and hands it to
 * each component. A shared state field selects the visible tab, and every change is pushed to the
 * components through onStateChanged. Clicks reported by components arrive in onComponentsListener,
 * where most actions are gated by that state and by whether the current user is registered before
 * they reach a component, a dialog or another screen.
 */
package com.zenralin.askedia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lannotro.debug.OALog;
import com.zenralin.askedia.components.BaseBottombar;
import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.components.BaseQuestionSidebar;
import com.zenralin.askedia.components.CommentsList;
import com.zenralin.askedia.components.QuestionAnswers;
import com.zenralin.askedia.components.QuestionInfos;
import com.zenralin.askedia.components.QuestionQuestionField;
import com.zenralin.askedia.components.QuestionTabbar;
import com.zenralin.askedia.components.QuestionTitle;
import com.zenralin.askedia.dialogs.VoteTutorialDialog;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.helper.QuestionHelper;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askedia.social.FacebookScreen;
import com.zenralin.askediafree.R;

/**
 * Subclasses supply the layout in onSubCreate and decide what the two header buttons and the
 * posted-by button do.
 */
public abstract class BaseQuestionScreen extends MyActivity  implements Listeners.AsyncTaskListener, Listeners.ComponentsListener, Listeners.KeyValObjListener, Listeners.KeyValueListener  {
    
    protected QuestionTitle title;
    protected BaseQuestionSidebar sidebar;
    protected QuestionQuestionField quest_field;
    protected BaseBottombar bottombar;
    protected QuestionTabbar tabbar;
    protected QuestionAnswers answers;
    protected QuestionInfos infos;
    protected CommentsList comments;
    protected BaseHeader header;    

    /**
     * Passed only to header.onStateChanged; nothing here assigns it, so it stays 0 unless a
     * subclass sets it.
     */
    protected int from_activity;
    protected Question question;
    /**
     * Read by every gated handler: ON_ASK makes the favorite, difficulty, warning and rating
     * buttons show a toast instead of acting.
     */
    public Enums.QuestionState state;
    
    
    @Override
    public void onCreate(Bundle saved_instance_state) {
        super.onCreate(saved_instance_state);
        checkDeviceConnection();
        displayGoogleAds();
        // onSubCreate runs before onFindViews, so the subclass has to set the content view there;
        // without it each findViewById returns null and the component fields stay null.
        onSubCreate();
        onFindViews();
        onFactory();
    }
    
    protected abstract void onSubCreate();
    
    
    /**
     * header and bottombar are not looked up here, so they must be assigned, for instance by an
     * override, before onFactory dereferences them.
     */
    protected void onFindViews() {
        title = (QuestionTitle) findViewById(R.id.cell_title);
        sidebar = (BaseQuestionSidebar) findViewById(R.id.cell_sidebar);
        quest_field = (QuestionQuestionField) findViewById(R.id.cell_question);
        tabbar = (QuestionTabbar) findViewById(R.id.cell_tabbar);
        answers = (QuestionAnswers) findViewById(R.id.cell_answers);
        infos = (QuestionInfos) findViewById(R.id.cell_infos);
        comments = (CommentsList) findViewById(R.id.cell_comments);
    }
    
    
    protected void onFactory() {
        // The question comes from the Serializable extra "my_question"; if the extra is missing
        // this is null and every component below receives null.
        question = (Question) getIntent().getSerializableExtra("my_question");
        
        header.onFactory(this, getString(R.string.fav_quest_sc_title));
        header.setLeftButtonImage(R.drawable.icon_back);
        header.showRightButton(false);
        header.setRightButtonText(getString(R.string.facebook_post));
        
        sidebar.onFactory(question);
        title.onFactory(this, question);
        quest_field.onFactory(question);
        tabbar.onFactory(question);
        answers.onFactory(question);
        answers.setGoodAnswerBackground();
        bottombar.onFactory();
        infos.onFactory(question);
        comments.onFactory(question);

        answers.onAsk();
        
        // The screen opens straight on the answers tab, so gated buttons work at once. This
        // explicit onStateChanged call is needed because onTabbarButtonClick skips updates when
        // the state does not change.
        state = Enums.QuestionState.ON_FINISH_ANSWERS;
        onStateChanged();
    }

    
    /**
     * Only these six components follow the state; sidebar, title and quest_field are configured
     * once in onFactory and never updated.
     */
    protected void onStateChanged() {
        header.onStateChanged(state, from_activity);
        tabbar.onStateChanged(state);
        answers.onStateChanged(state);
        infos.onStateChanged(state);
        comments.onStateChanged(state);
        bottombar.onStateChanged(state);
    }      
    
    
    @Override
    public void onRestart() {    
        super.onRestart();
        // Reloads my_user from the singleton whenever the activity comes back, so registration
        // checks see the current user, for example after a visit to ConnexionScreen.
        my_user = QuizdleUser.getInstance();
    }
    
    
    /*****************************************************************************************
     * 
     *                                             LISTENERS
     * 
     ******************************************************************************************/
    
    @Override
    public void onComponentsListener(Enums.Components component) {
        // Every event vibrates first, including ones that fall through to default; the rate
        // buttons vibrate a second time inside onRateButtonClick.
        vibrate();
        switch (component) {    
            case ON_TOKEN_EXPIRES:
                onTokenExpires();
                break;
            case ON_HEADER_BUTTON_LEFT:
                onHeaderLeftButtonClick();                
                break;
            case ON_HEADER_BUTTON_RIGHT:
                onHeaderRightButtonClick();
                break;
            case ON_BUTTON_FAVORITE:
                onButtonFavorite();
                break;
            case ON_BUTTON_RATE_UP:
                onRateButtonClick(true);
                break;
            case ON_BUTTON_RATE_DOWN:
                onRateButtonClick(false);
                break;
            case ON_BUTTON_DIFFICULTY:
                onButtonDifficulty();
                break;
            case ON_BUTTON_FACEBOOK:
                onFacebookButton();
                break;
            case ON_BUTTON_POSTED_BY:
                onPostedByButtonClick();  
                break;
                
            case ON_BUTTON_ANSWERS:
                onTabbarButtonClick(Enums.QuestionState.ON_FINISH_ANSWERS);
                break;
                
            case ON_BUTTON_INFO:
                onTabbarButtonClick(Enums.QuestionState.ON_FINISH_INFOS);
                break;
                
            case ON_BUTTON_COMMENTS:
                onTabbarButtonClick(Enums.QuestionState.ON_FINISH_COMMENTS);
                break;
                
            case ON_BUTTON_WARNING:
                onButtonWarning();
                break;
            
            case ON_DIAL_COMMENT_BACK:                
                comments.updateAdapter();
                break;
                
            case ON_COMMENTS_LOAD:
                onCommentsLoad();
                break;

                
            case ON_IDENTIFICATION_FAIL:
                // Opens the connection screen on top of this one without finishing it, so back
                // returns here.
                startActivity( new Intent(this, ConnexionScreen.class) );
                break;
            
                
            default:                    
                break;
        }
    }
    
    
    public void onIconCategoryButtonClick(View v) {
        sidebar.onIconCategoryButtonClick(v);
    }
    
    
    protected abstract void onHeaderLeftButtonClick();
    
    protected abstract void onHeaderRightButtonClick();


    private void onCommentsLoad() {
        // Marks the question as commented only once: if hasComment is false and the loaded adapter
        // holds, say, 3 comments, the flag is set and the tab icon updated; with 0 comments or an
        // already set flag nothing happens.
        if (!question.hasComment() && comments.getAdapter().getCount() != 0) {
            question.setHasComment(true);
            tabbar.setCommentButtonIcon();
        }
    }


    private void onButtonWarning() {
        switch (state) {
            case ON_ASK:
                toastAnswerFirst();
                break;
            case ON_FINISH_ANSWERS:
            case ON_FINISH_INFOS:
            case ON_FINISH_COMMENTS:
                // A registered user can flag only a question that is not yet valid; a valid one
                // gets a toast, and an unregistered user gets the register toast.
                if (my_user.isRegistered()) { 
                    if (!question.getIsValid()) {
                        bottombar.onWarningButtonClick(question);
                    }
                    else
                        toastQuestionIsValid();
                }
                else
                    toastUserNotRegister();
                break;
            
            default:
                break;
        }   
    }
    
    
    private void onFacebookButton() {
        // Checks the singleton directly rather than the my_user field, so it reflects the current
        // instance even before onRestart refreshes my_user.
        if (!QuizdleUser.getInstance().isRegistered())
            toastUserNotRegister();
        else {
            Intent fb_intent = new Intent(this, FacebookScreen.class);
            Bundle fb_bundle = new Bundle();
            // The question is handed over as a Serializable under the key "question", not
            // "my_question".
            fb_bundle.putSerializable("question", question);
            fb_intent.putExtras(fb_bundle);
            startActivity(fb_intent);
        }   
    }
    
    
    private void onButtonDifficulty() {
        switch (state) {
            case ON_ASK:
                toastAnswerFirst();
                break;
            case ON_FINISH_ANSWERS:
            case ON_FINISH_INFOS:
            case ON_FINISH_COMMENTS:
                QuestionHelper.onDifficultyDialog(this);
                break;
            
            default:
                break;
        }
    }
    
    
    private void onButtonFavorite() {        
        switch (state) {
            case ON_ASK:
                toastAnswerFirst();
                break;
            case ON_FINISH_ANSWERS:
            case ON_FINISH_INFOS:
            case ON_FINISH_COMMENTS:
                if (my_user.isRegistered()) { 
                    title.onFavoriteButtonClick();
                }
                else
                    toastUserNotRegister();
                break;
            
            default:
                break;
        }
    }
    
    
    protected void onRateButtonClick(boolean up) {
        vibrate();
        switch (state) {
            case ON_ASK:
                toastAnswerFirst();
                break;
            case ON_FINISH_ANSWERS:
            case ON_FINISH_INFOS:
            case ON_FINISH_COMMENTS:
                if (my_user.isRegistered()) {
                    // The tutorial shows while "show_reputation_tutorial" is true, and a missing
                    // key counts as true; the vote in sidebar.onRating still goes ahead whether or
                    // not the dialog appears.
                    SharedPreferences prefs = getSharedPreferences("askedia_prefs", MODE_PRIVATE);
                    if (prefs.getBoolean("show_reputation_tutorial", true)) {
                        VoteTutorialDialog dialog = new VoteTutorialDialog(this);
                        dialog.show();
                    }
                    
                    sidebar.onRating(up);
                }
                else
                    toastUserNotRegister();
                
                break;
                
            default:
                break;
        }
    }
    
    
    protected abstract void onPostedByButtonClick();
    
    
    protected void onTabbarButtonClick(Enums.QuestionState question_state) {
        // Clicking the tab that is already shown, e.g. comments while state is ON_FINISH_COMMENTS,
        // does nothing, so components are not rebuilt needlessly.
        if (state != question_state) {
            state = question_state;
            onStateChanged();
        }
    }


    @Override
    public void onTaskComplete(Object result) {
        // The result is cast to Enums.Connection, so any other object type throws
        // ClassCastException; only IO_FAIL produces feedback, every other value is ignored.
        switch ((Enums.Connection) result) {
        
        case IO_FAIL:
            OALog.i(TAG, "onTaskComplete", "CONNEXION IO FAIL.");
            Toast.makeText(this, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
            break;
            
        default:
            break;
        }       

    }
    
    
    @Override
    public void onKeyValueListener(int key, Object value) {}
    
    
    @Override
    public void onKeyValObjListener(Object key, Object val) {
        vibrate();
        // Key must be an Enums.Components and val the poster's login as a String, since both are
        // cast.
        switch ((Enums.Components) key) {
        case QUEST_SC_DIAL_COMMENT_ON_BUTTON_POSTED_BY:
            
            // If val equals the current user's login, for example both "bob", the own profile
            // UserScreen opens; any other name opens OtherUserScreen. Both receive the name under
            // "posted_by".
            Class<?> target_class = (my_user.getLogin().equals(val)) ? UserScreen.class : OtherUserScreen.class;                
            Intent intent = new Intent(this, target_class);
            intent.putExtra("posted_by", (String) val);
            startActivity(intent);
    
            break;
                    
        default:
            break;
        }
        
    }
    
  
    
    
    /*****************************************************************************************
     * 
     *                                             TOAST
     * 
     ******************************************************************************************/
    
    protected void toastAnswerFirst() {
        // These toasts use LENGTH_SHORT and are shown from the UI thread through the click
        // handlers above.
        Toast.makeText(this, R.string.quest_sc_answer_first, Toast.LENGTH_SHORT).show();
    }
    
    protected void toastUserNotRegister() {
        Toast.makeText(this, R.string.quest_sc_not_register, Toast.LENGTH_SHORT).show();
    }
    
    protected void toastQuestionIsValid() {
        Toast.makeText(this, R.string.quest_sc_is_valid, Toast.LENGTH_SHORT).show();        
    }
    
}
