/*
 * Shows stored push messages as an inbox and displays a message's HTML content on demand. The
 * launching intent's "action" extra picks the screen: "web" fetches and shows one message by its
 * cid, "load" shows the list. Messages live as a JSON array in shared preferences;
 * populateMessages reads them into the index-aligned data and messages lists that the list adapter
 * displays, and saveMessages writes data back after a deletion. MessageViewTask fetches content
 * off the UI thread and then switches to the web view or back to the list, while state and
 * lastSeenData track what is on screen.
 */
package com.calvotor.sdk.agent.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.otherlevels.android.library.OlAndroidLibrary;
import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.handler.helper.SGIdentityHelper;
import com.calvotor.sdk.agent.handler.helper.SGPushHelper;
import com.calvotor.sdk.agent.handler.web.SGWebViewClient;
import com.calvotor.sdk.util.SGJsonComparator;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class used to display incoming push message
 *
 */
public class SGActivity extends Activity
{
    /**
     * Root container; each screen change clears it with removeAllViews and adds the new views.
     */
    private RelativeLayout layout;
    /**
     * Built once in createListView and reattached by loadListView each time the list is shown.
     */
    private ListView lv;
    /**
     * Titles bound to the ArrayAdapter; refilled in place so notifyDataSetChanged picks up the
     * changes.
     */
    private ArrayList<String> messages = new ArrayList<String>();
    /**
     * Message objects in the same sorted order as messages, so one list position indexes both.
     */
    private ArrayList<JSONObject> data = new ArrayList<JSONObject>();
    /**
     * Screen currently shown: WEB after loadWebView, LIST after loadListView, NONE until either
     * has run.
     */
    private STATE state = STATE.ACTION_NONE;
    private final String TAG = "SG_ACTIVITY : ";
    /**
     * Opened in onCreate; holds the message array under sg_push_pmsgs and an app key under
     * sg_ol_appkey.
     */
    private SharedPreferences pref = null;
    private SharedPreferences.Editor editor = null;
    /**
     * cid of the last message whose content loaded; handleNewIntent compares it to skip refetching
     * a message already on screen.
     */
    private String lastSeenData;

    enum STATE {
        ACTION_WEB, ACTION_LIST, ACTION_NONE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Preferences and the layout must exist before handleNewIntent, which may read messages or
        // replace the screen content.
        this.pref = getApplicationContext().getSharedPreferences("com.calvotor.anlytics", MODE_PRIVATE);
        this.editor = pref.edit();
        layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        setContentView(layout);
        // Creates lv and its adapter up front, since loadListView only reattaches and refreshes
        // them.
        createListView();
        handleNewIntent();
        super.onCreate(savedInstanceState);
    }

    private void handleNewIntent()
    {
        try
        {
            // A missing action extra makes contentEquals throw; the catch below logs it and the
            // current screen is left as it is.
            String action = getIntent().getStringExtra("action");
            if (action.contentEquals("web"))
            {
                String cid = getIntent().getStringExtra("cid");
                // Logged for every web intent, even when the fetch below is skipped.
                SGAgent.logEvent("sg_rp_viewed", cid);
                // Refetches unless the web view already shows this same cid; lastSeenData is only
                // compared when state is WEB, and by then it has been set.
                if (!state.equals(STATE.ACTION_WEB) || !cid.contentEquals(lastSeenData))
                {
                    // Offline, the inbox list is shown instead of the message.
                    if (!SGSharedUtil.isOnline(this))
                    {
                        SGIdentityHelper.showAlert(this, "Alert!", "No network available, please try later.");
                        loadListView();
                    }
                    else
                    {
                        new MessageViewTask().execute(getIntent().getStringExtra("cid"));
                    }
                }
            }
            else if (action.contentEquals("load"))
            {
                loadListView();
            }
        }
        catch (Exception e)
        {
            SGLog.logDebug(TAG, "Exception handling action intent");
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // setIntent must come first, since handleNewIntent reads the extras through getIntent.
        setIntent(intent);
        handleNewIntent();
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try {
            // Reports resume and pause to OlAndroidLibrary with the stored app key, or an empty
            // key if none is saved; failures are only logged.
            OlAndroidLibrary.getInstance().registerResume(pref.getString("sg_ol_appkey", ""), this);
        } catch (Exception e) {
            SGLog.logDebug(TAG, "Failed to send resume event to other levels");
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try {
            OlAndroidLibrary.getInstance().registerPause(pref.getString("sg_ol_appkey", ""), this);
        } catch (Exception e) {
            SGLog.logDebug(TAG, "Failed to send pause event to other levels");
        }
    }

    /**
     * Reloads both lists from preferences, skipping every entry whose cid equals removeCid (null
     * keeps all). For stored cids A, B, C and removeCid B, data ends with A and C in comparator
     * order and messages with their titles.
     */
    private void populateMessages(String removeCid)
    {
        // Clearing rather than replacing keeps the same list objects the adapter holds.
        data.clear();
        messages.clear();
        try
        {
            // A stored value that is not a JSON array, or an entry lacking cid or title, throws
            // JSONException and ends the method, leaving the lists empty or partly filled.
            JSONArray msgs = new JSONArray(pref.getString("sg_push_pmsgs", ""));
            JSONObject obj = null;
            for (int i = 0; i < msgs.length(); i++)
            {
                obj = msgs.getJSONObject(i);
                if (removeCid == null || !obj.getString("cid").contentEquals(removeCid)) data.add(obj);
            }
            // Sorting happens before titles are copied, which is what keeps messages aligned with
            // data.
            Collections.sort(data, new SGJsonComparator(true));
            for (JSONObject msg : data)
            {
                messages.add(msg.getString("title"));
            }
        }
        catch (JSONException e)
        {
        }
    }

    /**
     * Writes data, already stripped of a deleted message, back under the same key; commit writes
     * synchronously and errors are ignored.
     */
    private void saveMessages()
    {
        try
        {
            JSONArray pushMessages = new JSONArray(data);
            editor.putString("sg_push_pmsgs", pushMessages.toString());
            editor.commit();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Shows fetched HTML in a full-size WebView with JavaScript on; the HTML is loaded as a string
     * with no base URL.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView(String urlData)
    {
        try
        {
            state = STATE.ACTION_WEB;
            final WebView wv = new WebView(this);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setWebViewClient(new SGWebViewClient(null));
            wv.loadDataWithBaseURL(null, urlData, "text/html", "utf-8", null);
            // Back key-down steps back through the page history, then returns to the inbox once
            // there is none left.
            wv.setOnKeyListener(new View.OnKeyListener()
            {
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    if ((KeyEvent.KEYCODE_BACK == event.getKeyCode()))
                    {
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            if (wv.canGoBack() == true)
                            {
                                wv.goBack();
                            }
                            else
                            {
                                loadListView();
                            }
                        }
                    }
                    // Returning true consumes every key event sent to the WebView, including other
                    // keys and key-up events.
                    return true;
                }
            });
            layout.removeAllViews();
            layout.addView(wv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            SGLog.logDebug(TAG, "Failed to load push content");
        }
    }

    /**
     * Replaces the screen with a centred notice and a Refresh button that rereads preferences
     * through loadListView; state is left unchanged.
     */
    private void loadEmptyView()
    {
        layout.removeAllViews();
        RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpText.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView emptyView = new TextView(this);
        // Id 101 anchors the Refresh button below this text.
        emptyView.setId(101);
        emptyView.setText("Inbox is empty. There are no push messages");
        emptyView.setTextColor(Color.BLACK);
        layout.addView(emptyView, lpText);
        RelativeLayout.LayoutParams lpRefresh = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpRefresh.addRule(RelativeLayout.CENTER_IN_PARENT);
        lpRefresh.addRule(RelativeLayout.BELOW, 101);
        Button refresh = new Button(this);
        refresh.setText("Refresh");
        layout.addView(refresh, lpRefresh);
        refresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadListView();
            }
        });
    }

    /**
     * Builds the inbox list once: the adapter wraps messages directly, a long press offers
     * deletion and a tap opens the message content.
     */
    private void createListView()
    {
        lv = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Forces black text, since the layout background is white.
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, final int pos, long arg3)
            {
                // pos indexes both messages and data because populateMessages keeps them aligned.
                String msg = messages.get(pos);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SGActivity.this);
                alertDialog.setTitle("Delete message");
 
                alertDialog.setMessage(msg);
                 
                // The button labelled OK, set as the negative button, performs the deletion; the
                // one labelled Cancel only closes the dialog.
                alertDialog.setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                	// Deletes by cid: populateMessages drops every stored entry
                                	// with this cid, saveMessages persists the rest, and an
                                	// emptied inbox switches to the empty view.
                                	String cid = data.get(pos).getString("cid");
                                	populateMessages(cid);
                                	saveMessages();
                                	BaseAdapter adapter = (BaseAdapter) lv.getAdapter();
                                	adapter.notifyDataSetChanged();
                                	if(messages.size() == 0){
                                		loadEmptyView();
                                	}
                                }catch(Exception e){}
                            }
                        });
                alertDialog.setPositiveButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                
 
                alertDialog.show();
                return true;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3)
            {
                // Opening needs the network, because MessageViewTask fetches content by cid rather
                // than reading it from the stored entry.
                if (!SGSharedUtil.isOnline(SGActivity.this))
                {
                    SGIdentityHelper.showAlert(SGActivity.this, "Alert!", "No network available, please try later.");
                }
                else
                {
                    try
                    {
                        String cid = data.get(pos).getString("cid");
                        SGAgent.logEvent("sg_ib", cid);
                        new MessageViewTask().execute(cid);
                    }
                    catch (JSONException e)
                    {
                    }
                }
            }
        });
    }

    /**
     * Shows the inbox: reloads all messages, then shows either the empty view or the list with a
     * bottom Refresh bar; any exception is only logged.
     */
    private void loadListView()
    {
        try
        {
            state = STATE.ACTION_LIST;
            populateMessages(null);
            if (messages.size() == 0)
            {
                loadEmptyView();
            }
            else
            {
                layout.removeAllViews();
                BaseAdapter adapter = (BaseAdapter) lv.getAdapter();
                adapter.notifyDataSetChanged();
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the list fills the space above the
                // id 101 button, which RelativeLayout resolves even though the button is added
                // later.
                RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(-1, -1);
                lvParams.addRule(RelativeLayout.ABOVE, 101);
                lvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layout.addView(lv, lvParams);
                Button refresh = new Button(this);
                refresh.setBackgroundResource(android.R.drawable.bottom_bar);
                refresh.setId(101);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                refresh.setText("Refresh");
                refresh.setBackgroundColor(Color.LTGRAY);
                layout.addView(refresh, lp);
                refresh.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // This Refresh only reloads the adapter's data in place and keeps the list
                        // screen.
                        populateMessages(null);
                        BaseAdapter adapter = (BaseAdapter) lv.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            SGLog.logDebug(TAG, "Failed to load push messages list");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        // Back in the web view returns to the inbox; in any other state, or for other keys, the
        // default Activity handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (state.equals(STATE.ACTION_WEB))
            {
                loadListView();
                ret = true;
            }
        }
        if (!ret) ret = super.onKeyDown(keyCode, event);
        return ret;
    }

    /**
     * Fetches message content by cid off the UI thread behind a progress dialog, then shows it or
     * falls back to the inbox.
     */
    class MessageViewTask extends AsyncTask<String, Void, String>
    {
        /**
         * Kept from doInBackground so onPostExecute can record which message was shown.
         */
        private String cid;

        @Override
        protected void onPreExecute()
        {
            SGWebViewClient.createProgressDialog(SGActivity.this);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            cid = params[0];
            // A null result signals failure and leads to the alert and list below.
            return SGPushHelper.getPushData(cid);
        }

        @Override
        protected void onPostExecute(String result)
        {
            SGWebViewClient.dismissProgressDialog();
            if (result != null)
            {
            	// Set just before the web view appears, so lastSeenData names the content being
            	// shown whenever state is WEB.
            	lastSeenData = cid;
                loadWebView(result);
            }
            else
            {
                SGIdentityHelper.showAlert(SGActivity.this, "Load Error", "Unable to fetch push message content. Try again later");
                loadListView();
            }
            super.onPostExecute(result);
        }
    }
}
