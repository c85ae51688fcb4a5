/*
 * Shows the search tab: a list of term tags, an expandable list of categories for the selected
 * tag, and a keyword box. Selecting a tag clears the categories and shows any cached term from
 * CollectionDao at once. It then requests fresh term data over the network, replaces the cache and
 * redraws. A category click opens a URI, opens a web view, or launches TimelineListActivity with a
 * query built from term, parent and tag ids; a keyword search launches the same activity in search
 * mode. Tag selection sets the current term, root term and hot title that later category clicks
 * read.
 */
package cn.j.guang.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.CollectionDao;
import cn.j.guang.data.StatsReporter;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.HomeListItemEntity;
import cn.j.guang.entity.TermEntity;
import cn.j.guang.entity.TermInfoEntity;
import cn.j.guang.entity.TermTagsEntity;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.ui.adapter.CategoryAdapter;
import cn.j.guang.ui.adapter.TermTagAdapter;
import cn.zendador.ui.util.ActivityUtil;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.library.util.PrefsUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TabSearchActivity extends BaseTabActivity
{

    /**
     * Category list; group clicks are consumed and showCategories expands every group, so groups
     * stay open.
     */
    private ExpandableListView expandList;

    private ProgressBar loadingBar;

    private TextView emptyView;

    private EditText searchEdit;

    private ImageView searchButton;

    private TermTagAdapter tagAdapter;

    private CategoryAdapter categoryAdapter;

    /**
     * Last ids passed to openTimeline or search; they are stored here and also formatted into
     * requestUri.
     */
    private String termId;

    private final String freshRecordKey = "home-freshRecord";

    private String parentId;

    private String tagId;

    private String shopId;

    /**
     * Values sent as the "list_type" extra: special for term "-1", search for keyword searches,
     * default for any other timeline.
     */
    private final int listTypeSpecial = 1001;

    private final int listTypeSearch = 1002;

    private final int listTypeDefault = 1003;

    private boolean isSearchMode = false;

    private boolean isLoading = false;

    private boolean hasPendingRequest = false;

    private int pageIndex = 0;

    /**
     * Name of the selected tag; used as the timeline title when the category labelled as "all" is
     * clicked.
     */
    private String hotTitle = "热门";

    private String title = "每日新款";

    /**
     * Term id of the selected tag; reported with schema and webview clicks and passed as the
     * termId of category timelines.
     */
    private String currentTermId = null;

    /**
     * Set equal to currentTermId on each tag selection and opened by the "all" category.
     */
    private String rootTermId = null;

    private int listType = listTypeDefault;

    private boolean isTermLoaded = false;

    /**
     * Query fragment starting with '&', sent to TimelineListActivity as the "requestUri" extra.
     */
    private String requestUri = null;

    private String keyword = null;

    private List<HomeListItemEntity> homeItems = new ArrayList<HomeListItemEntity>();

    private boolean isCategoryExpanded = false;

    private ActionFrom streamFrom = ActionFrom.Stream;

    /**
     * Source passed to StatsReporter for schema and webview category clicks.
     */
    private ActionFrom navFrom = ActionFrom.Nav;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_search);
        initSearchViews();
    }

    /**
     * Stores the ids and title in fields, then launches the timeline with them as a query
     * fragment.
     */
    private void openTimeline(String termId, String parentId, String tagId,
            String shopId, String title)
    {
        this.termId = termId;
        this.parentId = parentId;
        this.tagId = tagId;
        this.shopId = shopId;
        this.title = title;
        // For example termId "5", parentId "12" and empty tag and shop ids give
        // "&from=nav&termId=5&pid=12&tid=&shopId="; values are inserted without URL encoding.
        requestUri = String.format(
                "&from=nav&termId=%s&pid=%s&tid=%s&shopId=%s", termId,
                parentId, tagId, shopId);

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(),
                TimelineListActivity.class);
        intent.putExtra("requestUri", requestUri);
        intent.putExtra("title_name", title);

        // Only the exact string "-1" picks the special list type; any other termId, null included,
        // picks the default type.
        if("-1".equals(termId)){
            intent.putExtra("list_type", listTypeSpecial);
        }else{
            intent.putExtra("list_type", listTypeDefault);
        }

        // 标记是哪个主Tab
        intent.putExtra("tabselected", 1);
        startActivity(intent);
    }

    @Override
    protected void initData()
    {
        // The title text comes from the tab_search string resource.
        initTitleLayout();
        setTitleText(getString(R.string.tab_search));
        streamFrom = ActionFrom.Stream;
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    protected void initListeners()
    {

    }

    /**
     * Handles a row selection in the tag list by making that tag current and loading its
     * categories.
     */
    private class TagSelectHandler implements TermTagAdapter.OnTagSelectListener
    {
        @Override
        public void onTagSelected(int position)
        {
            TermTagsEntity tag = tagAdapter.getTagAt(position);
            currentTermId = tag.termTermId;
            rootTermId = currentTermId;
            hotTitle = tag.termName;

            // Clears the category list before loading so the previous tag's categories are not
            // shown while the new ones arrive; the flag tells the adapter whether the term id is
            // "0".
            ArrayList<cn.j.guang.entity.TermCategrayEntity> tagInfos = new ArrayList<cn.j.guang.entity.TermCategrayEntity>();
            categoryAdapter.setData(tagInfos, currentTermId.equals("0"));
            // The spinner is hidden again in loadTermTags on a cache hit, a response or an error.
            loadingBar.setVisibility(View.VISIBLE);
            loadTermTags(tag);
        }
    }

    private class CategoryClickHandler implements
            CategoryAdapter.OnCategoryClickListener
    {
        @Override
        public void onTermInfoClick(TermInfoEntity category)
        {
            // A null category is ignored entirely, including the title animation.
            if (category != null)
            {
                ActivityUtil.playTopAnimation(TabSearchActivity.this.titleLayout,
                        R.anim.push_top_out,
                        R.anim.push_top_in,
                        true);

                String title = category.tagName;
                // openType "Schema" opens category.url through ACTION_VIEW, and "Webview" hands
                // the whole entity to WebViewActivity. Any other value falls through to the
                // tag-name checks. Only these two branches report the click.
                if (!TextUtils.isEmpty(category.openType)
                        && category.openType.equals("Schema"))
                {
                    StatsReporter.reportClick(currentTermId, category.tagID,
                            navFrom);
                    String url = category.url;
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                }
                else if (!TextUtils.isEmpty(category.openType)
                        && category.openType.equals("Webview"))
                {
                    StatsReporter.reportClick(currentTermId, category.tagID,
                            navFrom);
                    Intent intent = new Intent(getApplicationContext(),
                            WebViewActivity.class);
                    intent.putExtra("webview-intent", category);
                    startActivity(intent);
                }
                else if (title.equals("所有"))
                {
                    title = hotTitle;
                    openTimeline(rootTermId, "", "", "", title);
                }
                else if (title.equals("每日\n新款"))
                {
                    termId = "0";
                    openTimeline(currentTermId, "", "", "", "每日新款");
                }
                else
                {
                    // Any other label opens the current term filtered by the category's tag id as
                    // pid.
                    openTimeline(currentTermId, category.tagID, "", "", title);
                }
            }
        }
    }

    private void initSearchViews()
    {
        // Runs from onCreate right after setContentView; the handlers created here read
        // tagAdapter, categoryAdapter and loadingBar, so these must be set before any selection.
        ListView tagList = (ListView)findViewById(R.id.activity_home_menu_left_listview);
        expandList = (ExpandableListView)findViewById(R.id.activity_home_menu_right_listview);
        loadingBar = (ProgressBar)findViewById(R.id.activity_home_menu_right_listview_loading);
        emptyView = (TextView)findViewById(R.id.activity_home_menu_right_listview_nohave);
        searchEdit = (EditText)findViewById(R.id.activity_home_menu_search_edit);
        searchButton = (ImageView)findViewById(R.id.activity_home_menu_search_btn);

        tagAdapter = new TermTagAdapter(getApplicationContext(),
                new TagSelectHandler());
        tagList.setAdapter(tagAdapter);

        categoryAdapter = new CategoryAdapter(getApplicationContext(),
                new CategoryClickHandler());
        expandList.setAdapter(categoryAdapter);
        expandList.setGroupIndicator(null);
        // 设置点击事件，直接默认展开
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id)
            {
                // Returning true consumes the click, so a tap can never collapse a group.
                return true;
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event)
            {
                boolean handled = false;
                // Only the IME search action triggers a search; other actions return false so the
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    search();
                    handled = true;
                }

                return handled;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                search();
            }
        });

        // Preselects the first tag after all views, adapters and listeners are in place.
        tagAdapter.selectTag(0);
    }

    /**
     * 搜索
     */
    private void search()
    {
        // Empty text only shows a toast; the keyboard stays open and nothing is launched.
        String keyword = searchEdit.getText().toString();
        if (TextUtils.isEmpty(keyword))
        {
            Toast.makeText(getApplicationContext(), "请输入搜索条件！", Toast.LENGTH_SHORT)
                    .show();
        }
        else
        {
            InputMethodManager imm = (InputMethodManager)searchEdit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

            if (isDebuggableBuild() && keyword.equals("92926688911"))
            {
                // 调试代码
                showServerDialog();
            }
            else if (isDebuggableBuild() && keyword.startsWith("92926688911:http://"))
            {
                keyword = keyword.replace("92926688911:", "");
                DailyNew.RemoteServerDomain = keyword;
                DailyNew.RemoteServerDomain_GetData = keyword;
                
                DialogUtil.showToast("成功切换到: " + keyword);
            }
            else
            {
                AnalyticsUtil.trackEvent(getApplicationContext(),
                        "search_product");
                this.keyword = keyword;
                title = this.keyword;
                // The parent id "-2" and term id "-3" are only stored; the search request carries
                // just the keyword.
                this.parentId = "-2";
                this.termId = "-3";
                // Encodes with the platform default charset overload, so for example a space
                // becomes "+".
                requestUri = "&keyWord=" + URLEncoder.encode(this.keyword);

                // 进入搜索页面
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        TimelineListActivity.class);
                intent.putExtra("requestUri", requestUri);
                intent.putExtra("title_name", title);
                intent.putExtra("list_type", listTypeSearch);
                intent.putExtra("tabselected", 1);
                startActivity(intent);
            }
        }
    }

    private boolean isDebuggableBuild()
    {
        // True when the FLAG_DEBUGGABLE bit is set in the application's flags.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Held so the confirm button can dismiss the dialog it belongs to.
     */
    Dialog serverDialog = null;

    /**
     * Chooser row: 0 production, 1 test, 2 pre-release; it persists between openings of the
     * dialog.
     */
    int serverIndex = 0;

    private void showServerDialog()
    {
        // Preselects the row matching the current domain; if neither test nor pre-release matches,
        // the previous index stays, which is 0 at first.
        if (DailyNew.RemoteServerDomain.equals("http://mobileapitest.shop.example"))
        {
            serverIndex = 1;
        }
        else if (DailyNew.RemoteServerDomain
                .equals("http://mobileapipre.shop.example"))
        {
            serverIndex = 2;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择服务器");
        String[] items = new String[] { "正式服务器", "测试服务器",
                "预发布地址" };
        builder.setSingleChoiceItems(items, serverIndex,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Choosing a row only records the index; domains change only when the
                        // dialog is confirmed.
                        serverIndex = which;
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Index 0 writes production domains, 1 test domains, and any other value
                // pre-release. Each branch sets both API domains and the image domain in
                // DailyNew's static fields, affecting later requests.
                if (serverIndex == 0)
                {
                    DailyNew.RemoteServerDomain = "http://mobileapi.shop.example";
                    DailyNew.RemoteServerDomain_GetData = "http://mobileapi.shop.example";
                    DailyNew.IMG_DOMAIN = "http://bbs.shop.example";
                }
                else if (serverIndex == 1)
                {
                    DailyNew.RemoteServerDomain = "http://mobileapitest.shop.example";
                    DailyNew.RemoteServerDomain_GetData = "http://mobileapitest.shop.example";
                    DailyNew.IMG_DOMAIN = "http://bbstest.shop.example";
                }
                else
                {
                    DailyNew.RemoteServerDomain = "http://mobileapipre.shop.example";
                    DailyNew.RemoteServerDomain_GetData = "http://mobileapipre.shop.example";
                    DailyNew.IMG_DOMAIN = "http://bbspre.shop.example";
                }
                if (serverDialog != null)
                    serverDialog.dismiss();

            }
        });
        serverDialog = builder.create();
        serverDialog.show();
    }

    private void showCategories(TermEntity term)
    {
        // Does nothing for a null term, an empty termId or a null category list. Otherwise it
        // fills the adapter, expands every group and moves the selection to the first group.
        if (term != null)
            if (!TextUtils.isEmpty(term.termId)
                    && term.categrayInfos != null)
            {
                categoryAdapter.setData(term.categrayInfos, term.termId
                        .equals("0"));

                for (int i = 0; i < categoryAdapter.getGroupCount(); i++)
                {
                    expandList.expandGroup(i);
                }

                expandList.setSelectedGroup(0);
            }
    }

    /**
     * 产品分类数据加载
     */
    private void loadTermTags(final TermTagsEntity tag)
    {
        // Hides the empty view first so a previous tag's empty state does not linger during the
        // new load.
        emptyView.setVisibility(View.GONE);

        // Looks up the cache by term id; on a hit the cached categories show immediately, and the
        // network request is still sent afterwards.
        TermEntity paramTerm = new TermEntity(); // 先看缓存
        paramTerm.termId = tag.termTermId;

        final List<TermEntity> cached = CollectionDao.queryTerms(paramTerm);
        if (cached != null && cached.size() > 0)
        {
            loadingBar.setVisibility(View.GONE);
            showCategories(cached.get(0));
        }

        // Records the request start time under the same key later passed to reportHttpPerformance
        // on response or error.
        PrefsUtil.putLong("term_tags_time", new Date().getTime());
        // Built from the data domain, the tag's term id and the stored member id, which is an
        // empty string when none is saved.
        final String url = String.format(
                "%s/?method=term_tags&termId=%s&uid=%s",
                DailyNew.RemoteServerDomain_GetData, tag.termTermId,PrefsUtil.getString("Member-miei", ""));
        LogUtil.log(" -----------", url);
        // UrlUtil.appendVersion adds the version to the URL that is actually requested; the logged
        // URL is the one without it.
        String finalUrl = UrlUtil.appendVersion(url);

        GsonRequest<TermEntity> termRequest = new GsonRequest<TermEntity>(
                finalUrl, TermEntity.class, new Response.Listener<TermEntity>()
                {
                    @Override
                    public void onResponse(TermEntity term)
                    {
                        onTermLoaded(term);
                    }

                    public void onTermLoaded(TermEntity term)
                    {
                        BaseActivity.reportHttpPerformance("term_tags_time",null);

                        loadingBar.setVisibility(View.GONE);
                        // A null term shows the empty view only when nothing was cached; otherwise
                        // the cached categories stay visible.
                        if (term == null)
                        {
                            if (cached == null || cached.size() == 0)
                            {
                                emptyView
                                        .setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            emptyView.setVisibility(View.GONE);
                            // Deletes the stored terms matching this tag's id before saving the
                            // new one, so the next selection of this tag shows this data first.
                            TermEntity request = new TermEntity();
                            request.termId = tag.termTermId;
                            CollectionDao.deleteTerm(request);
                            CollectionDao.saveTerm(term);
                            showCategories(term);
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        BaseActivity.reportHttpPerformance("term_tags_time",error);
                        // An error only hides the spinner; the empty view is not shown, so with no
                        // cache the list simply stays blank.
                        loadingBar.setVisibility(View.GONE);
                    }
                });

        // Enqueues the request through PhotoUploader with this activity passed alongside it.
        PhotoUploader.addRequest(termRequest, this);
    }
}
