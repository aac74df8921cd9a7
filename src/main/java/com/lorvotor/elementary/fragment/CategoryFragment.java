/*
 * Lists the series of one category, whose name comes in the arguments under KEY_4_CATAGORY. Each
 * onResume sets the header, wires the back view to post a PopFragmentEvent, and requests
 * ApiUrls.seriesUrl with the session access token through Application.getWithCache. The JSON reply
 * is parsed into a List of JsonSerie and bound to the ZrcListView via CategoryAdapter. Image
 * loading is paused while the list scrolls and resumed when it stops.
 */
package com.lorvotor.elementary.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.adapter.CategoryAdapter;
import com.lorvotor.elementary.modelAdapter.JsonSerie;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.net.ResponseCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.Header;

import zrc.widget.ZrcAbsListView;
import zrc.widget.ZrcListView;

public class CategoryFragment extends Fragment {

    private WeakReference<FragmentActivity> activityRef;
    private Bundle arguments;
    private String category;
    private View leftView;
    private TextView headText;
    private ZrcListView listView;
    /**
     * Log tag for the response strings.
     */
    private String tag = "com.lorvotor.elementary.fragment.CatagoryFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<FragmentActivity>(getActivity());
        arguments = getArguments();
        // Required, because onResume calls equalsIgnoreCase on category and fails there when the
        // key is missing.
        category = arguments.getString("KEY_4_CATAGORY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catagory, null, false);
        leftView = view.findViewById(R.id.fragment_catagory_left);
        headText = (TextView) view.findViewById(R.id.fragment_catagory_head_txt);
        listView = (ZrcListView) view.findViewById(R.id.fragment_catagory_content);
        listView.setDividerHeight(0);
        zrc.widget.e header = new zrc.widget.e(activityRef.get());
        header.a(0xFFFF6F64);
        header.b(0xFFFF6F64);
        listView.setHeadable(header);

        // 由排序选项创建adapter
        ArrayAdapter.createFromResource(activityRef.get(), R.array.sort_method, android.R.layout.simple_spinner_item).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        listView.setOnScrollListener(new ZrcListView.d() {

            @Override
            public void a(ZrcAbsListView view, int scrollState) {
                // Pausing ImageLoader in both scrolling states defers image loads until state 0,
                // where resume lets the held-back loads continue.
                switch (scrollState) {
                    case 0://停止滚动
                        ImageLoader.getInstance().resume();
                        break;
                    case 1://启动触摸滚动
                        ImageLoader.getInstance().pause();
                        break;
                    case 2://惯性滚动
                        ImageLoader.getInstance().pause();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void a(ZrcAbsListView view,
                          int firstVisibleItem, int visibleItemCount,
                          int totalItemCount) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(activityRef.get(), "CatagoryFg");
        com.d.a.b.a("CatagoryFg");
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes itself after one tap so the pop event is posted once; the next onResume
                // reattaches it.
                v.setOnClickListener(null);
                EventBus.getDefault().post(new ThirdContainerFragment.PopFragmentEvent());
            }
        });

        // A category equal to "Get" in any letter case gets a check mark after its name; other
        // names are shown as they are.
        if (category.equalsIgnoreCase("Get")) {
            headText.setText(category + "√");
        } else {
            headText.setText(category);
        }

        // Requested on every onResume, so each return to this fragment reloads the list and
        // replaces its adapter.
        Application.getInstance().getWithCache(ApiUrls.seriesUrl(category, Application.getInstance().getSession().access_token), new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String data) {
                LogUtils.debug(tag, data);
                // Gson needs the anonymous TypeToken subclass to keep the List<JsonSerie> element
                // type, which erasure would otherwise lose.
                List<JsonSerie> seriesList = new Gson().fromJson(data, new TypeToken<List<JsonSerie>>() {
                // 字符串到对象集合
                }.getType());//动态生成的class对象，用来构造内省数据
                CategoryAdapter adapter = new CategoryAdapter(activityRef.get(), seriesList);
                listView.setAdapter(adapter);
            }

            @Override
            public void onError(String data) {
                LogUtils.debug(tag, data);
                // The string given to onError is handled exactly like a success: the same parse
                // and a new CategoryAdapter.
                List<JsonSerie> seriesList = new Gson().fromJson(data, new TypeToken<List<JsonSerie>>() {
                // 字符串到对象集合
                }.getType());//动态生成的class对象，用来构造内省数据
                CategoryAdapter adapter = new CategoryAdapter(activityRef.get(), seriesList);
                listView.setAdapter(adapter);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing started under the same name in onResume.
        TCAgent.onPageEnd(activityRef.get(), "CatagoryFg");
        com.d.a.b.b("CatagoryFg");
    }
}
