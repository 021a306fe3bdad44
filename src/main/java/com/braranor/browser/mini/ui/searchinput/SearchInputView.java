/*
 * Builds the search panel from a layout and keeps it in step with the typed text. Each change sets
 * the operator button's level and tag (0 closes, 1 searches), toggles the clear button and swaps
 * between a mixed view and a suggestion view fed the current text. Submitting by the operator
 * button or the IME search action sends the trimmed text to the SearchInputCallback, or the
 * trimmed hint when it shows a copied URL. A layout listener shows the phrase and cursor helper
 * bar only while the keyboard seems open, and overscroll of either scroll view opens or closes the
 * keyboard.
 */
package com.braranor.browser.mini.ui.searchinput;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mini.web.browser.R;
import com.braranor.browser.dataprovider.database.SearchEngine;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.dataprovider.search.searchengine.ISearchEngineProvider;
import com.braranor.browser.mini.ui.searchinput.engine.SearchEnginePopup;
import com.braranor.browser.mini.ui.searchinput.mix.MixedView;
import com.braranor.browser.mini.ui.searchinput.recommend.SearchRecommendView;
import com.braranor.commontools.glide.ImageLoader;
import com.braranor.commontools.logger.UmeLogger;
import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.URLUtils;

/**
 * 搜索输入视图。
 * <p>
 * 功能：
 * - 显示顶部搜索栏（搜索引擎图标、输入框、操作按钮、清空按钮）
 * - 管理混合视图与推荐视图的切换
 * - 监听键盘状态，显示/隐藏符号辅助栏；根据输入内容切换操作按钮
 * - 支持剪贴板 URL 检测并作为输入提示
 */
public class SearchInputView extends RelativeLayout implements
        TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener,
        QQScrollView.BounceListener, SearchEnginePopup.PopupEngineListener {

    // SharedPreferences 文件名
    private static String clipPrefsName = "clip_board";

    private Context context;
    private EditText searchEditText;        // 搜索输入框
    private ImageView operatorImage;        // 操作按钮（搜索 / 取消）
    private ImageView deleteImage;          // 清空输入框按钮
    private LinearLayout engineSwitch;      // 切换搜索引擎按钮
    private ImageView engineIcon;           // 当前搜索引擎图标
    private LinearLayout searchBar;         // 搜索栏容器
    private LinearLayout helperContainer;   // 符号辅助栏容器
    private QQScrollView mixScrollView;           // 混合视图滚动容器
    private QQScrollView recommendScrollView;     // 推荐视图滚动容器
    private FrameLayout mixContainer;       // 混合视图容器
    private FrameLayout recommendContainer; // 推荐视图容器
    private SearchInputCallback callback;
    private MixedView mixedView;
    private SearchRecommendView recommendView;
    private SearchHelperView searchHelper;
    /**
     * Last text seen by afterTextChanged or extracted by setSearchContent; it is the query passed
     * to the suggestion view.
     */
    private String searchText;
    private SharedPreferences prefs;
    /**
     * One editor kept for the view's lifetime; checkClipboard stores the last hinted clipboard
     * text through it.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * 输入框是否显示的剪贴板内容（hint）。
     * 当用户未手动输入文字时，若剪贴板有效则以 hint 形式显示。
     */
    private boolean hintFromClipboard = false;
    /**
     * Fetched lazily on the first clipboard check.
     */
    private ClipboardManager clipboardManager;
    private ISearchEngineProvider engineProvider;
    /**
     * Screen width in pixels minus 18 dp on each side; at density 3 on a 1080 px screen that is
     * 1080 - 54 * 2 = 972.
     */
    private int contentWidth;
    /**
     * Set by the layout callback itself on its first run, so removeLayoutListener does nothing if
     * no layout pass has happened yet.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public SearchInputView(Context context) {
        this(context, null);
    }

    public SearchInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        engineProvider = DataProvider.getInstance().getSearchEngineProvider();
        // Inflated before initViews, because every findViewById there looks up children of this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.d5, this);
        initPrefs();
        initViews();
    }

    private void initPrefs() {
        prefs = context.getSharedPreferences(clipPrefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        contentWidth = DensityUtils.screenWidth(context) - DensityUtils.dip2px(context, 18.0F) * 2;
    }

    /**
     * 初始化所有子 View。
     */
    private void initViews() {
        initSearchBar();
        initScrollViews();
        initHelper();
        bindListeners();
    }

    /**
     * 初始化滚动视图。
     */
    private void initScrollViews() {
        mixScrollView = findViewById(R.id.r9);
        mixScrollView.setBounceListener(this);
        mixContainer = findViewById(R.id.r8);
        recommendScrollView = findViewById(R.id.rf);
        recommendScrollView.setBounceListener(this);
        recommendContainer = findViewById(R.id.re);
    }

    /**
     * 初始化搜索栏：输入框、操作按钮、清空按钮、引擎切换。
     */
    private void initSearchBar() {
        searchBar = findViewById(com.braranor.commontools.R.id.search_bar);
        searchEditText = findViewById(R.id.r4);
        operatorImage = findViewById(R.id.rc);
        deleteImage = findViewById(R.id.r3);
        engineSwitch = findViewById(R.id.r6);
        engineIcon = findViewById(R.id.g7);
        engineSwitch.setOnClickListener(this);
        // The constructor shows the current engine's icon once; the controller calls
        // loadEngineIcon again on every show.
        loadEngineIcon();
    }

    /**
     * 加载当前搜索引擎图标。
     */
    public void loadEngineIcon() {
        SearchEngine engine = engineProvider.getCurrentEngine();
        // Before the first engine list arrives there is no engine; the default icon stays.
        if (engine == null) {
            return;
        }
        String icon = engine.getFavicon_uri();
        // The favicon value is taken to begin with this prefix; the text after it is passed with
        // "engine" to the asset loader.
        int prefixLength = "icon_homepage_search_engine_".length();
        Bitmap bitmap = ImageLoader.getBitmapFromAsset(context, "engine", icon.substring(prefixLength));
        // When the loader returns null the icon already shown is left as is.
        if (bitmap != null) {
            engineIcon.setImageBitmap(bitmap);
        }
    }

    /**
     * 初始化符号辅助栏。
     */
    private void initHelper() {
        helperContainer = findViewById(R.id.pn);
        // Guarded so the helper bar is added to its container only once.
        if (searchHelper == null) {
            searchHelper = new SearchHelperView(context);
            // The helper's keys report clicks to this view's onClick, which maps their ids to
            // phrase inserts and cursor moves.
            searchHelper.setClick(this);
            helperContainer.addView(searchHelper);
        }
    }

    /**
     * 注册键盘布局监听，显示/隐藏辅助栏。
     */
    private void registerLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The anonymous listener records itself here since nothing else holds it;
                // visibility is re-evaluated on every layout pass.
                layoutListener = this;
                if (isKeyboardVisible()) {
                    helperContainer.setVisibility(View.VISIBLE);
                } else {
                    helperContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 准备视图状态（由外部调用）。
     */
    public void prepareView() {
        setOperatorImage(0);
        registerLayoutListener();
        // The clipboard check runs last, so it sees any text setSearchContent already put in the
        // box.
        checkClipboard();
    }

    /**
     * 检测剪贴板中是否有有效 URL，若有则作为 hint 显示。
     */
    private void checkClipboard() {
        try {
            // A clipboard URL is offered only while the box is empty.
            if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                if (clipboardManager == null) {
                    clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                }
                if (clipboardManager.hasPrimaryClip()) {
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    if (clipData != null) {
                        // Only the first clip item is read; any exception in this chain leaves the
                        // hint as it was.
                        String text = clipData.getItemAt(0).getText().toString();
                        String lastClip = prefs.getString("clip_content", "");
                        // A URL is offered once: the text saved under "clip_content" stops the
                        // same clip from being hinted on later shows.
                        if (!TextUtils.isEmpty(text) && URLUtils.isValidUrl(text) && !text.equals(lastClip)) {
                            // The flag makes submit send this hint instead of the empty text.
                            hintFromClipboard = true;
                            searchEditText.setHint(text);
                            prefsEditor.putString("clip_content", text).apply();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 切换显示混合视图或推荐视图。
     *
     * @param isRecommend true 显示推荐视图，false 显示混合视图
     */
    public void showRecommend(boolean isRecommend) {
        if (isRecommend) {
            // Each child view is created and added to its container on first use, then reused.
            if (recommendView == null) {
                recommendView = new SearchRecommendView(context, callback);
                recommendContainer.addView(recommendView);
            }
            // Old suggestions are cleared before requesting ones for the new text.
            clearRecommend();
            recommendView.requestSuggestions(searchText);
            mixScrollView.setVisibility(GONE);
            recommendScrollView.setVisibility(VISIBLE);
        } else {
            if (mixedView == null) {
                mixedView = new MixedView(context, callback);
                mixContainer.addView(mixedView);
            }
            // The mixed view reloads its data every time the text becomes empty.
            mixedView.loadData();
            mixScrollView.setVisibility(VISIBLE);
            recommendScrollView.setVisibility(GONE);
        }
    }

    /**
     * 绑定监听器。
     */
    private void bindListeners() {
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);
        operatorImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
    }

    /**
     * 设置操作按钮（level 0 = 取消，level 1 = 搜索）。
     */
    private void setOperatorImage(int level) {
        // The tag mirrors the level because submitSearch reads the tag, not the drawable level, to
        // choose between search and close.
        operatorImage.setImageLevel(level);
        operatorImage.setTag(level);
    }

    /**
     * 设置搜索内容 URL，同时回填到输入框。
     *
     * @param url 完整的搜索 URL
     */
    public void setSearchContent(String url) {
        try {
            // A recognised engine URL yields its decoded query, anything else comes back
            // unchanged; if decoding throws, the trace is printed and searchText keeps its
            // previous value.
            searchText = SearchUrlParser.extractQuery(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Prefilled content replaces any clipboard hint.
        hintFromClipboard = false;
        searchEditText.setFocusable(true);
        searchEditText.requestFocus();
        // setText fires afterTextChanged, which updates the buttons and the lower view for this
        // text.
        searchEditText.setText(searchText);
        if (!TextUtils.isEmpty(searchText)) {
            setDeleteImage(true);
            // Selecting all lets the first keystroke replace the prefilled query.
            searchEditText.selectAll();
        } else {
            setDeleteImage(false);
            searchEditText.setHint(context.getString(com.braranor.commontools.R.string.search_hint));
        }
        showKeyboard();
    }

    /**
     * 设置清空按钮可见性。
     */
    private void setDeleteImage(boolean visible) {
        deleteImage.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 显示软键盘。
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchEditText, 0);
        }
    }

    /**
     * 隐藏软键盘。
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && searchEditText != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rc) {
            submitSearch();
        } else if (id == R.id.r3) {
            clearInput();
        } else if (id == R.id.ps) {
            // "www." 快捷键
            insertPhrase(com.braranor.commontools.R.string.common_use_phrase_bottom_bar_www_txt);
        } else if (id == R.id.pq) {
            // "/" 快捷键
            insertPhrase(com.braranor.commontools.R.string.common_use_phrase_bottom_bar_slash_txt);
        } else if (id == R.id.pp) {
            // "." 快捷键
            insertPhrase(com.braranor.commontools.R.string.common_use_phrase_bottom_bar_point_txt);
        } else if (id == R.id.po) {
            // ".org" 快捷键
            insertPhrase(com.braranor.commontools.R.string.common_use_phrase_bottom_bar_org_txt);
        } else if (id == R.id.pm) {
            // ".com" 快捷键
            insertPhrase(com.braranor.commontools.R.string.common_use_phrase_bottom_bar_com_txt);
        } else if (id == R.id.pl) {
            // 向右移动光标
            setSearchSelection(1);
        } else if (id == R.id.pk) {
            // 向左移动光标
            setSearchSelection(0);
        } else if (id == R.id.r6) {
            // 点击搜索引擎图标，弹出切换菜单
            showEnginePopup(view);
        }
    }

    /**
     * 弹出搜索引擎切换菜单。
     */
    private void showEnginePopup(View anchor) {
        SearchEnginePopup popup = new SearchEnginePopup(context);
        popup.setListener(this);
        ISearchEngineProvider provider = DataProvider.getInstance().getSearchEngineProvider();
        SearchEngine current = provider.getCurrentEngine();
        popup.showWithEngines(anchor, provider.getAllSearchEngine(), current != null ? current.getSearch_engine_name() : "");
    }

    /**
     * 移动光标（direction = 0 向左，1 向右）。
     */
    private void setSearchSelection(int direction) {
        String content = searchEditText.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            int maxLength = content.length();
            if (maxLength > 0) {
                if (direction == 0) {
                    // Moving left collapses to a caret one before the selection start, or does
                    // nothing at 0; a selection of 2 to 5 becomes a caret at 1.
                    int selectionStart = searchEditText.getSelectionStart();
                    if (selectionStart != 0) {
                        searchEditText.setSelection(selectionStart - 1);
                    }
                } else {
                    // Moving right collapses to a caret one after the selection end, unless the
                    // end is already at the text length.
                    int selectionEnd = searchEditText.getSelectionEnd();
                    if (selectionEnd != maxLength) {
                        searchEditText.setSelection(selectionEnd + 1);
                    }
                }
            }
        }
    }

    /**
     * 在输入框当前位置插入一个 phrase。
     *
     * @param resId 字符串资源 ID
     */
    private void insertPhrase(int resId) {
        try {
            String phrase = context.getResources().getString(resId);
            String content = searchEditText.getText().toString();
            StringBuffer sb = new StringBuffer(content);
            int length = phrase.length();
            int start = searchEditText.getSelectionStart();
            int end = searchEditText.getSelectionEnd();
            // A selected range is replaced; otherwise the phrase is inserted at the caret, so
            // "abc" with the caret at 1 and ".com" gives "a.combc" with the caret at 5.
            if (start < end) {
                sb.replace(start, end, phrase);
            } else {
                sb.insert(start, phrase, 0, length);
            }
            // Replacing the whole text fires the text watcher, so the buttons and suggestions
            // follow the inserted phrase.
            searchEditText.setText(sb.toString());
            try {
                searchEditText.setSelection(start + length);
            } catch (IndexOutOfBoundsException e) {
                searchEditText.setSelection(searchEditText.getText().toString().length());
            }
        } catch (Resources.NotFoundException e) {
            UmeLogger.i("resource not found = %s", e.getMessage());
        }
    }

    /**
     * 清空输入框。
     */
    private void clearInput() {
        searchEditText.setText("");
        clearRecommend();
        setOperatorImage(0);
    }

    /**
     * 判断键盘是否显示。
     */
    private boolean isKeyboardVisible() {
        // The keyboard counts as open when the root view is more than 150 dp taller than this
        // view; at density 3, a 2400 px root and an 1800 px view differ by 600 px, above the 450
        // px threshold.
        return getRootView().getHeight() - getHeight() > DensityUtils.dip2px(context, 150.0F);
    }

    /**
     * 提交搜索。
     */
    private void submitSearch() {
        // Tag 1 means the box has text, so the click searches; tag 0 makes the same button close
        // the panel.
        if ((int) operatorImage.getTag() == 1) {
            if (callback != null) {
                // The hint is used only while it holds a copied URL; once the user types non-blank
                // text, onTextChanged clears the flag.
                String query = hintFromClipboard ?
                        searchEditText.getHint().toString().trim() :
                        searchEditText.getText().toString().trim();
                callback.onSearchSubmitted(query, "initiative");
            }
        } else {
            if (callback != null) {
                callback.onClose();
            }
        }
    }

    /**
     * 设置操作按钮是否可点击。
     *
     * @param isClickable 操作按钮是否可点击
     */
    public void setOperatorClick(boolean isClickable) {
        if (operatorImage != null) {
            operatorImage.setClickable(isClickable);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Typing anything non-blank ends clipboard mode and restores the default hint; whitespace
        // alone keeps the copied URL as the query.
        if (hintFromClipboard) {
            if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                hintFromClipboard = false;
                searchEditText.setHint(context.getString(com.braranor.commontools.R.string.search_hint));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Empty text shows close, hides the clear button and shows the mixed view; any text, even
        // spaces, shows search and suggestions.
        searchText = editable.toString();
        if (TextUtils.isEmpty(searchText)) {
            setOperatorImage(0);
            setDeleteImage(false);
            showRecommend(false);
        } else {
            setDeleteImage(true);
            setOperatorImage(1);
            showRecommend(true);
        }
    }

    /**
     * 移除键盘布局监听。
     */
    public void removeLayoutListener() {
        if (layoutListener != null) {
            // Removes the listener recorded by the layout callback, if one ran.
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the IME search action submits; returning false leaves the event to default
        // handling.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            if (callback != null) {
                String query = hintFromClipboard ?
                        searchEditText.getHint().toString().trim() :
                        searchEditText.getText().toString().trim();
                callback.onSearchSubmitted(query, "initiative");
                // The keyboard is hidden after the callback here; the controller's onClose also
                // hides it.
                hideKeyboard();
            }
        }
        return false;
    }

    public void setSearchCallback(SearchInputCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onBounce(int direction) {
        // Direction 1 opens the keyboard if it looks closed; any other direction closes it if it
        // looks open.
        if (direction == 1) {
            // 键盘未显示时弹出键盘
            if (!isKeyboardVisible()) {
                showKeyboard();
            }
        } else {
            // 键盘显示时收起键盘
            if (isKeyboardVisible()) {
                hideKeyboard();
            }
        }
    }

    @Override
    public void onEngineClick(String engineName, Bitmap bitmap) {
        // The popup supplies the bitmap, so the icon changes without the asset lookup that
        // loadEngineIcon does.
        engineIcon.setImageBitmap(bitmap);
        // The choice is stored in the provider before the callback, so later searches read the new
        // engine as current.
        DataProvider.getInstance().getSearchEngineProvider().setCurrentEngine(engineName);
        if (callback != null) {
            callback.onEngineSelected(engineName);
        }
    }

    /**
     * 清除推荐视图。
     */
    public void clearRecommend() {
        if (recommendView != null) {
            recommendView.clear();
        }
    }

    /**
     * 清除混合视图。
     */
    public void clearMixed() {
        if (mixedView != null) {
            mixedView.reset();
        }
    }
}
