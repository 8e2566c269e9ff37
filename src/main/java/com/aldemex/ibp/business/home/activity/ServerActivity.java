/*
 * Builds the all-services page. It reads the user and the selected market, loads the saved home
 * links, and inflates one four-column grid for each non-empty group in the menu config stored in
 * Hawk. Edit mode hides the home-link row and shows homeLinkEditList as a draggable grid, padded
 * with EMPTY_OBJ slots. Group add and delete buttons change that copy, and markHomeLinks resets
 * every plus/minus flag by type. Pressing done drops the empty slots, makes the copy the new
 * homeLinkList, saves it locally and posts it to the server. Leaving without done saves nothing.
 */
package com.aldemex.ibp.business.home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;
import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.business.home.model.CustomMenuConfigModel;
import com.aldemex.ibp.business.home.model.ServerMenuModel;
import com.aldemex.ibp.business.home.presenter.impl.HomePresenterImpl;
import com.aldemex.ibp.business.service.FunctionHelper;
import com.aldemex.ibp.business.service.MenuConstant;
import com.aldemex.ibp.business.service.adapter.EditFunctionAdapter;
import com.aldemex.ibp.business.service.adapter.HomeLinkAdapter;
import com.aldemex.ibp.business.service.listener.FunctionSwapCallback;
import com.aldemex.ibp.business.service.model.FunctionData;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.constant.KeyConstant;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.net.IbpHttpManager.RequestAsyncManager;
import com.aldemex.ibp.widget.HeadBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 全部服务：按菜单配置分组显示所有服务，并可编辑首页快捷入口(增删、拖动排序，最多 HOME_LINK_MAX_COUNT 个)。
 * 非编辑状态下点击服务直接打开。
 */
public class ServerActivity extends AppCompatActivity implements HeadBarView.OnHeadViewClickListener,
        EditFunctionAdapter.EditFunctionListener<FunctionData> {

    private String userId;
    /**
     * Null when no market is selected. The edit button is then hidden, which keeps saveHomeLink,
     * which dereferences it, from running.
     */
    private MarketModel marketModel;
    /**
     * Blocks group item clicks while editing and ignores add/delete clicks otherwise.
     */
    private boolean isEditing = false;

    private TextView editButton;
    private RecyclerView homeLinkView;
    private RecyclerView homeLinkEditView;
    private HomeLinkAdapter homeLinkAdapter;
    private EditFunctionAdapter homeLinkEditAdapter;
    private LinearLayout groupContainer;

    /**
     * 已保存的首页入口
     */
    private final List<FunctionData> homeLinkList = new ArrayList<>();
    /**
     * 编辑中的首页入口，不足 HOME_LINK_MAX_COUNT 个时用空位(类型 999)补齐
     */
    private final List<FunctionData> homeLinkEditList = new ArrayList<>();
    /**
     * 各分组里的全部服务
     */
    private final List<FunctionData> allFunctionList = new ArrayList<>();
    /**
     * One adapter per inflated group, used to toggle add buttons and refresh flags.
     */
    private final List<EditFunctionAdapter> groupAdapters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);
        HeadBarView headBarView = findViewById(R.id.server_head_bar);
        headBarView.setHeadTitle(getString(R.string.server_title));
        headBarView.showLeftButton();
        headBarView.setOnHeadViewClickListener(this);

        userId = UserHelper.getUserId();
        marketModel = MarketHelper.getSelectMarketInfo(userId);

        editButton = findViewById(R.id.server_edit_btn);
        // The same button starts editing and then, relabelled, finishes and saves.
        editButton.setOnClickListener(v -> {
            if (isEditing) {
                finishEdit();
            } else {
                startEdit();
            }
        });
        // 没有选中项目时无法保存首页入口
        if (marketModel == null) {
            // With no market, homeLinkList stays empty and editing is impossible.
            editButton.setVisibility(View.GONE);
        } else {
            homeLinkList.addAll(HomePresenterImpl.getHomeLinkMenu(this, userId, marketModel.getMarketId()));
        }

        homeLinkView = findViewById(R.id.server_home_link_view);
        homeLinkView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        homeLinkAdapter = new HomeLinkAdapter(this);
        // finishEdit refills homeLinkList in place and then notifies this adapter.
        homeLinkAdapter.setDatas(homeLinkList);
        homeLinkView.setAdapter(homeLinkAdapter);

        homeLinkEditView = findViewById(R.id.server_home_link_edit_view);
        homeLinkEditView.setLayoutManager(new GridLayoutManager(this, 4));
        homeLinkEditAdapter = new EditFunctionAdapter(this, true);
        homeLinkEditAdapter.setEditFunctionListener(this);
        homeLinkEditAdapter.setDatas(homeLinkEditList);
        homeLinkEditView.setAdapter(homeLinkEditAdapter);
        // Drag reordering on the edit grid goes through FunctionSwapCallback.
        new ItemTouchHelper(new FunctionSwapCallback(homeLinkEditAdapter)).attachToRecyclerView(homeLinkEditView);

        groupContainer = findViewById(R.id.server_group_container);
        // Without a stored config no groups are shown and allFunctionList stays empty.
        CustomMenuConfigModel config = Hawk.get(KeyConstant.HAWK_KEY.MENU_CONFIG_MODEL);
        if (config != null) {
            addGroup(getString(R.string.server_group_feedback), config.getFeedbackList());
            addGroup(getString(R.string.server_group_park), config.getParkList());
            addGroup(getString(R.string.server_group_manage), config.getManageList());
        }
        // Must follow addGroup, since markHomeLinks only flags items already in allFunctionList.
        markHomeLinks(homeLinkList);
    }

    private void addGroup(String title, List<ServerMenuModel> menus) {
        // A null or empty group adds no view at all.
        if (menus == null || menus.isEmpty()) {
            return;
        }
        List<FunctionData> functions = new ArrayList<>();
        for (ServerMenuModel menu : menus) {
            FunctionData functionData = new FunctionData(menu);
            functionData.setFrom(FunctionHelper.FROM_SERVICE);
            functions.add(functionData);
        }
        // The same FunctionData objects go into allFunctionList and the group's adapter, so flags
        // set through the flat list show up in every group.
        allFunctionList.addAll(functions);

        // Inflated with the container for layout params but not attached; addView at the end
        // attaches it.
        View groupView = LayoutInflater.from(this).inflate(R.layout.server_group_item_layout, groupContainer, false);
        ((TextView) groupView.findViewById(R.id.server_group_title)).setText(title);
        RecyclerView groupList = groupView.findViewById(R.id.server_group_list);
        groupList.setLayoutManager(new GridLayoutManager(this, 4));
        groupList.setNestedScrollingEnabled(false);
        EditFunctionAdapter adapter = new EditFunctionAdapter(this, false);
        adapter.setEditFunctionListener(this);
        adapter.setOnItemClickListener((position, data) -> {
            // While editing, taps only act through the add/delete buttons.
            if (!isEditing) {
                HomePresenterImpl.openFunction(this, data);
            }
        });
        adapter.setDatas(functions);
        groupList.setAdapter(adapter);
        groupAdapters.add(adapter);
        groupContainer.addView(groupView);
    }

    /**
     * 分组里已在首页的服务显示减号，其余显示加号
     */
    private void markHomeLinks(List<FunctionData> links) {
        for (FunctionData functionData : allFunctionList) {
            boolean isHomeLink = false;
            for (FunctionData link : links) {
                // Matching is by type, not identity, so a link of type 101 flags every item of
                // type 101 in any group.
                if (link.getType() == functionData.getType()) {
                    isHomeLink = true;
                    break;
                }
            }
            functionData.setHomeLink(isHomeLink);
        }
        for (EditFunctionAdapter adapter : groupAdapters) {
            // All groups are refreshed because a type can appear in any of them.
            adapter.notifyDataSetChanged();
        }
    }

    private void startEdit() {
        isEditing = true;
        // Each edit session starts from the saved list, not from earlier unsaved changes.
        homeLinkEditList.clear();
        homeLinkEditList.addAll(homeLinkList);
        fillEmptyItems();
        homeLinkEditAdapter.notifyDataSetChanged();
        homeLinkView.setVisibility(View.GONE);
        homeLinkEditView.setVisibility(View.VISIBLE);
        for (EditFunctionAdapter adapter : groupAdapters) {
            adapter.showAddButton();
        }
        editButton.setText(R.string.head_done);
    }

    private void finishEdit() {
        isEditing = false;
        homeLinkList.clear();
        for (FunctionData functionData : homeLinkEditList) {
            // Drops the empty slots and keeps the order left in the edit grid, including drag
            // changes.
            if (functionData.getType() != MenuConstant.EMPTY_OBJ) {
                homeLinkList.add(functionData);
            }
        }
        homeLinkAdapter.notifyDataSetChanged();
        homeLinkEditView.setVisibility(View.GONE);
        homeLinkView.setVisibility(View.VISIBLE);
        for (EditFunctionAdapter adapter : groupAdapters) {
            adapter.hideAddButton();
        }
        editButton.setText(R.string.server_edit);
        // marketModel is non-null here, because the edit button is hidden when no market is
        // selected.
        saveHomeLink();
    }

    /**
     * 保存到本地(首页从这里读取)，并提交到服务端：{userId, marketId, serverNos: "101,206"}
     */
    private void saveHomeLink() {
        String marketId = marketModel.getMarketId();
        FunctionHelper.saveHomeLinkMenu(this, userId, marketId, homeLinkList);
        List<Integer> types = new ArrayList<>();
        for (FunctionData functionData : homeLinkList) {
            types.add(functionData.getType());
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("marketId", marketId);
        // Types are joined in home-link order, so 101 and 206 give "101,206", and an empty list
        // gives "".
        params.put("serverNos", TextUtils.join(",", types));
        RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_SAVE_CUSTOM_MENU_CONFIG, params, null, null);
    }

    private int getHomeLinkCount() {
        int count = 0;
        for (FunctionData functionData : homeLinkEditList) {
            if (functionData.getType() != MenuConstant.EMPTY_OBJ) {
                count++;
            }
        }
        // Only real links are counted, so the result never includes padding.
        return count;
    }

    /**
     * 去掉空位后重新补齐到 HOME_LINK_MAX_COUNT 个
     */
    private void fillEmptyItems() {
        // All empty slots are removed first and then re-added at the end, so real links keep their
        // relative order and always come before the padding.
        Iterator<FunctionData> iterator = homeLinkEditList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType() == MenuConstant.EMPTY_OBJ) {
                iterator.remove();
            }
        }
        while (homeLinkEditList.size() < MenuConstant.HOME_LINK_MAX_COUNT) {
            homeLinkEditList.add(new FunctionData("", 0, MenuConstant.EMPTY_OBJ));
        }
    }

    @Override
    public void onItemSwap(int fromPosition, int toPosition) {
        // 适配器已交换数据，完成时按当前顺序保存
    }

    @Override
    public void onAddDeleteButtonClick(int position, FunctionData functionData, boolean isDeleteButton) {
        // Add/delete clicks outside edit mode are ignored.
        if (!isEditing) {
            return;
        }
        if (isDeleteButton) {
            // 按类型删除
            Iterator<FunctionData> iterator = homeLinkEditList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getType() == functionData.getType()) {
                    iterator.remove();
                }
            }
        } else {
            int count = getHomeLinkCount();
            // Counting excludes empty slots, so the limit applies to real links only.
            if (count >= MenuConstant.HOME_LINK_MAX_COUNT) {
                ToastUtils.showShort(getString(R.string.server_home_link_max, MenuConstant.HOME_LINK_MAX_COUNT));
                return;
            }
            // Inserting at index count puts the new link after the current ones when the padding
            // sits at the end. Example: two links, then padding; the add lands at index 2, and
            // fillEmptyItems removes one surplus slot.
            homeLinkEditList.add(count, functionData);
        }
        fillEmptyItems();
        homeLinkEditAdapter.notifyDataSetChanged();
        // Flags now follow the unsaved edit list. After finishEdit they still match, because
        // homeLinkList is that list without padding.
        markHomeLinks(homeLinkEditList);
    }

    @Override
    public void onHeadViewClick() {
    }

    @Override
    public void onHeadButtonClick(boolean isLeft) {
        // Leaving this way discards any edit still in progress.
        if (isLeft) {
            finish();
        }
    }
}
