/*
 * Lets the user pick one or more content languages from a grid and saves them as a comma-separated
 * string under langs in the MyPref preferences, which HomeFragment sends with each feed request.
 * Tapping a cell toggles that language in a selection list and recolours the cell. The Go button
 * joins the selection in tap order, then either calls the ready callback given to newInstance or
 * restarts the host activity. onAttach must run before onCreateView, which reads preferences
 * through the host activity.
 */
package ixdanex.statusdownload.videowhatsapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ixdanex.statusdownload.videowhatsapp.R;
import ixdanex.statusdownload.videowhatsapp.posts.MainPagerAdapter;

public class LanguageFragment extends Fragment {
    /**
     * Set by newInstance only; an instance the system recreates has none.
     */
    MainPagerAdapter.ReadyCallback listener;

    /**
     * Returns a fragment with the callback attached; nothing is put in its arguments.
     */
    public static LanguageFragment newInstance(MainPagerAdapter.ReadyCallback callback) {

        LanguageFragment fragment = new LanguageFragment();
        fragment.listener = callback;
        return fragment;
    }
    Activity hostActivity;
    GridView languageGrid;
    TextView goButton;
    SharedPreferences prefs;
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        if (ctx instanceof Activity){
            hostActivity =(Activity) ctx;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lang_select, container,
                false);
        languageGrid = (GridView) view.findViewById(R.id.gridd);
        goButton = (TextView) view.findViewById(R.id.go);
        prefs = hostActivity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // These strings are both shown and saved exactly as written.
        final List<String> languages = new ArrayList<>(    );
        languages.add("हिन्दी");
        languages.add("English");
        languages.add("Indonesian");
        languages.add("தமிழ்");
        languages.add("తెలుగు");
        languages.add("ਪੰਜਾਬੀ");
        languages.add("मराठी");
        languages.add("മലയാളം");
        languages.add("ગુજરાતી");
        languages.add("Português");
        languages.add("français");
        languages.add("русский");
        languages.add("Azərbaycan");
        languages.add("عربى");
        languages.add("ಕನ್ನಡ");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(hostActivity,R.layout.item_lang_sel,languages);
        languageGrid.setAdapter(arrayAdapter);

        // Kept in tap order and shared by both listeners below; it lives only as long as this
        // view, so a recreated view starts with nothing selected.
        final List<String> selected = new ArrayList<>();
        languageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
               // A first tap adds the name and sets the highlight colour on the tapped cell; a
               // second tap removes the name and sets the cell back to white.
               String item = languages.get(position);
                String color ="#ffffff";
                if(!selected.contains(item)){
                    selected.add(item);
                    color = "#dafcca";
                }else{
                    selected.remove(item);
                }
                view.setBackgroundColor(Color.parseColor(color));
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String langs = "";
                // Joins with commas and none after the last item, e.g. taps on English then
                // Indonesian give "English,Indonesian".
                for(int i= 0;i<selected.size();i++){
                    String item = selected.get(i);
                    if(i==selected.size()-1){
                        langs = langs + item;
                    }
                    else{
                        langs = langs + item+",";
                    }
                }
                Log.d("ASD","EDR---"+langs);
                // An empty selection saves nothing and does not notify the callback. apply writes
                // to disk later, but the in-memory value is updated at once, so a read after
                // onReady already sees it. A recreated instance, with no callback, opens its page
                // again, which then shows the feed.
                if (!langs.equals("")){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("langs", langs);
                    editor.apply();
                    if (listener != null) {
                        listener.onReady();
                    } else {
                        startActivity(hostActivity.getIntent());
                        hostActivity.finish();
                    }
                }else{
                    Toast.makeText(hostActivity,"Select Languages",Toast.LENGTH_LONG).show();
                }

            }
        });

        return view;
    }
}
