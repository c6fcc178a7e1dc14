/*
 * Adapts the popup's card modules to a RecyclerView: each position is one module, its view type
 * comes from the module, and that module creates, prepares and binds its own row view.
 */
package com.zenvidor.hongyan.android.function.infocard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.infocard.module.CardModule;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private LayoutInflater inflater;

    private List<CardModule> modules = new ArrayList<>();

    /**
     * Lets onCreateViewHolder, which only receives a view type, find a module; when modules share
     * a type, the last one added wins.
     */
    private SparseArray<CardModule> moduleByType = new SparseArray<>();


    public CardAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardModule module = moduleByType.get(viewType);
        // An unregistered type is logged and yields a null holder, which onBindViewHolder then
        // skips.
        if (module == null) {
            Logger.log("missing cardModule");
            return null;
        }
        // onViewCreated runs on the fresh view before the module wraps it in its holder.
        View view = module.onCreateView(inflater);
        module.onViewCreated(view);
        return module.onCreateViewHolder(parent, view);
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }


    @Override
    public int getItemViewType(int position) {
        CardModule module = modules.get(position);
        return module.getViewType();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        modules.get(position).onBindViewHolder(holder, context, position);
    }


    /**
     * Appends to any modules already held and refreshes the whole list.
     */
    public void addModules(List<CardModule> list) {
        modules.addAll(list);

        for (int index = 0; index < list.size(); index++) {
            moduleByType.put(list.get(index).getViewType(), list.get(index));
        }

        this.notifyDataSetChanged();
    }
}
