/*
 * Presents a bottom dialog where the user picks one option in each specification group of a
 * product and gets the choices back as one space-separated string. SetData must run before the
 * dialog is shown, because the view reads the product image and the request reads the product and
 * customer ids. Once the view exists, a background thread posts the request and parses the groups.
 * It then hands them to the main thread, which builds one row per group, each with a grid of its
 * options. Choices are shared through infoHashMap, keyed by group position: binding fills in
 * defaults, taps replace them, and the confirm button reads them.
 */
package com.android.hmkj.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.abekj.activity.SpaceApplication;
import com.android.hmkj.adapter.BaseRecyclerAdapter;
import com.android.hmkj.adapter.LayoutManagerTool;
import com.android.hmkj.adapter.ViewHolder;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.downGGBean;
import com.android.hmkj.util.GsonUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.ibeierbuy.R;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChoseGGDialog extends DialogFragment {
    private Button addpcarbtn;
    private RecyclerView first_recycle;
    private SmartImageView smartImageView;
    private BaseRecyclerAdapter<downGGBean> firstAdapter;

    private List<downGGBean> downGGBeanList;
    /**
     * Holds the chosen option per group, keyed by the group's index in downGGBeanList. Entries are
     * compared by reference to decide which option is highlighted.
     */
    private HashMap<Integer, downGGBean.ggInfo> infoHashMap = new HashMap<>();

    public interface SetResultListener {
        public void Result(String Data);
    }

    public SetResultListener setResultListener;

    private CPinfo cPinfo;
    private String userid;
    /**
     * Index of the most recently tapped option; each group's highlight is taken from its own
     * entry in infoHashMap.
     */
    private int select = 0;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog spans the full screen width at the bottom, its height comes from the
            // content, and the transparent background replaces the default dialog background.
            dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(requireContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.down_chose_guig, null);
        smartImageView = view.findViewById(R.id.goodpimg);
        first_recycle = view.findViewById(R.id.first_recycle);
        addpcarbtn = view.findViewById(R.id.addpcarbtn);
        addpcarbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the result is built, so the listener runs after
                // dismissal has been requested.
                dismiss();
                if (infoHashMap != null && setResultListener != null) {
                    StringBuffer buffer = new StringBuffer();
                    // Keys are read as 0 to size-1, so the string lists one choice per group in
                    // list order. Choices "Red" and "XL" for groups 0 and 1 give "Red XL ", then
                    // "Red XL" once the trailing space is cut.
                    for (int i = 0; i < infoHashMap.size(); i++) {
                        buffer.append(infoHashMap.get(i).suk);
                        buffer.append(" ");
                    }
                    // With no entries the buffer is empty, and an empty string is returned instead
                    // of calling substring with a negative end.
                    if (StringUtils.isEmpty(buffer.toString())) {
                        setResultListener.Result("");
                    } else {
                        setResultListener.Result(buffer.substring(0, buffer.length() - 1));
                    }

                    if (buffer.length() > 0) {
                        System.out.println(buffer.substring(0, buffer.length() - 1));
                    }
                }
            }
        });
        // Reads cPinfo, so SetData must have been called before the view is created.
        SpaceApplication.imageLoader.displayImage(cPinfo.bigimg, smartImageView, OptionUtil.delftoption(R.drawable.goodzwicon), OptionUtil.animateFirstListener);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request starts here rather than in onCreateView, so first_recycle is already bound
        // when the response is rendered.
        GetGgThread();
    }

    public void setSetResultListener(SetResultListener setResultListener) {
        this.setResultListener = setResultListener;
    }

    public void SetData(CPinfo cPinfo, String userid) {
        this.cPinfo = cPinfo;
        this.userid = userid;
    }

    /**
     * Runs the network call off the main thread. Any exception, including a failure to parse the
     * response, is printed and reported with a short toast.
     */
    public void GetGgThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getGgResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("请求异常");
                }
            }
        }).start();
    }

    public void getGgResult() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("p_id", cPinfo.GoodsID);
        map.put("customer_id", userid);
        JSONObject object = HttpUtil.PostsfgJson("getSfgPlatMcProductStandardByPIdV3_1.do", map);
        String s = object.optString("returncode");
        String msg = object.optString("returnmsg");
        // "00" in returncode marks success. Any other code shows returnmsg and leaves the dialog
        // without options.
        if (s.equals("00")) {
            downGGBeanList = GsonUtil.gsonToList(object.optJSONArray("resData"), downGGBean.class);
            // Views may only be touched on the main thread, and requireActivity needs the dialog
            // to still be attached when the response arrives.
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FillView();
                }
            });
        } else {
            ToastUtils.showShort(msg);
        }
    }

    private void FillView() {
        // A null or empty list builds nothing, leaving only the image and the confirm button.
        if (downGGBeanList != null && downGGBeanList.size() > 0) {
            LayoutManagerTool manager = new LayoutManagerTool.Builder(requireContext(), first_recycle).space(10).build();
            manager.linearLayoutMgr();
            firstAdapter = new BaseRecyclerAdapter<downGGBean>(requireActivity(), R.layout.guig_item_lay, downGGBeanList) {
                @Override
                public void convert(ViewHolder holder, downGGBean bean, int position) {
                    RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.sect_recycle);
                    // The group's row position is passed down so that its options store and read
                    // their choice under that key.
                    FillSecondView(bean, position, recyclerView);
                }
            };
            first_recycle.setAdapter(firstAdapter);
            firstAdapter.notifyDataSetChanged();
        }
    }

    private void FillSecondView(downGGBean downGGBean, int position, RecyclerView recyclerView) {
        LayoutManagerTool manager = new LayoutManagerTool.Builder(requireContext(), recyclerView).space(10).size(4).build();
        manager.gridLayoutMgr();
        // The inner grid lists the group's detail options, and each bound group row gets its own
        // adapter.
        BaseRecyclerAdapter<downGGBean.ggInfo> adapter = new BaseRecyclerAdapter<downGGBean.ggInfo>(requireActivity(), R.layout.guig_item, downGGBean.detail) {
            @Override
            public void convert(ViewHolder holder, downGGBean.ggInfo bean, int posi) {
                holder.setText(R.id.tvguig, bean.suk);
                // The first option of each group is recorded as the default when the group has no
                // choice yet, so confirming without tapping still returns a value.
                downGGBean.ggInfo chosen = infoHashMap.get(position);
                if (chosen == null && posi == 0) {
                    infoHashMap.put(position, bean);
                    chosen = bean;
                }
                // At most one option per group matches, because the map holds a single reference
                // per group.
                if (chosen == bean) {
                    holder.setBackgroundResource(R.id.tvguig, R.drawable.ld_r40);
                    holder.setTextColor(R.id.tvguig, R.color.white);
                } else {
                    holder.setBackgroundResource(R.id.tvguig, R.drawable.gd_r40);
                    holder.setTextColor(R.id.tvguig, R.color.text_color);
                }
                holder.setOnRootClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        select = posi;
                        // A tap replaces the group's entry. notifyDataSetChanged on this inner
                        // adapter then rebinds only this grid, moving the highlight while other
                        // groups keep theirs.
                        infoHashMap.put(position, bean);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
