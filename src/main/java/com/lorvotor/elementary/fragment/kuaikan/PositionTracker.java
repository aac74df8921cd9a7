/*
 * Tracks which item of a list is the current one, holding the list and that item's holder only
 * through weak references. onPositionChanged fires a deselect for the old item, then binds and
 * selects the new one through ItemStateListener. The show, hide, start, stop and seek calls are
 * forwarded to HolderListener, but only while a current holder is still reachable. A position of
 * -1 means that no item is current.
 */
package com.lorvotor.elementary.fragment.kuaikan;

import java.lang.ref.WeakReference;

import com.lorvotor.elementary.utils.LogUtils;

/**
 * 当前位置跟踪..
  */
public class PositionTracker <ViewHolder,ListClass extends ItemSource<ViewHolder>> {

    private ItemStateListener<ViewHolder> positionListener;
    private HolderListener<ViewHolder> holderListener;


    /**
     * Weak, so the tracker does not keep the list alive; the list must outlive any call that binds
     * a position.
     */
    private WeakReference<ListClass> listRef;

    /**
     * -1 means nothing is selected; onPositionChanged(-1, ...) resets it to -1.
     */
    public int currentPosition=-1;

    private WeakReference<ViewHolder> currentRef;

    public PositionTracker(ItemStateListener<ViewHolder> listener, HolderListener<ViewHolder> holderListener, ListClass list){
        this.positionListener=listener;
        this.holderListener=holderListener;
        listRef=new WeakReference<>(list);
    }


    /**
     * Reports the same position and holder again through onItemRefresh.
     */
    public void refreshCurrent(){
            // Nothing is refreshed when no holder is bound or it has been collected.
            if(currentHolder()!=null)
                positionListener.onItemRefresh(currentPosition,currentHolder());
    }


    /**
     * 当前position改变
     */
    public void onPositionChanged(int position,int mark) {
        // For example, with current 3 and new 5, item 3 is deselected, then 5 is bound and
        // selected. A repeat of the current position with mark 0 only refreshes its holder.
        if(position!=-1){
            if(position!=currentPosition){
                //position 改变 （on selected）
                if(positionListener!=null && listRef!=null && listRef.get()!=null && currentHolder()!=null)
                    positionListener.onItemDeselected(currentPosition,currentHolder());
                // Without a listener or a live list, nothing is bound and currentPosition keeps
                // its old value.
                if(positionListener!=null && listRef!=null && listRef.get()!=null){
                    // currentPosition changes here even when no holder comes back; onItemSelected
                    // then is not fired for that position.
                    bindPosition(position);
                    if(currentHolder()!=null){
                        positionListener.onItemSelected(position,currentHolder());
                    }
                }
            }
            else {
                //位置未改变
                LogUtils.debug(" position has not changed yet");
                if(mark==0){
                    holderListener.onHolderRefresh(currentHolder());
                }
            }
        }
        else {
            // Clearing only happens once; repeated -1 calls do nothing further.
            if(currentPosition!=-1){
                positionListener.onItemDeselected(currentPosition,currentHolder());
                currentPosition=-1;
                currentRef=null;
            }
        }
    }


    private void bindPosition(int position) {
        currentPosition=position;
        final ViewHolder holder = listRef.get().getViewHolder(position);
        currentRef=new WeakReference<>(holder);
    }

    private ViewHolder currentHolder(){
        if(currentRef==null||currentRef.get()==null) return null;
        return currentRef.get();
    }

    public void onNearbyChanged(int firstVisibileItem, int lastVisibleItem) {
       // Fires when the current item sits just outside the visible range. With visible 4..7,
       // current 3 gives 4 - 3 == 1 and current 8 gives 7 + 1 == 8. With no selection (-1) and
       // first visible 0, the first test also holds.
       if(firstVisibileItem-currentPosition==1 || lastVisibleItem+1==currentPosition){
           positionListener.onNearby();
       }
    }

    public void onHolderShow() {
        if(holderListener!=null && currentHolder()!=null){
            holderListener.onHolderShow(currentHolder());
        }

    }

    public void onHolderHide() {

        if(holderListener!=null && currentHolder()!=null){
            holderListener.onHolderHide(currentHolder());
        }
    }

    public void onItemStart(long when){
        if(holderListener!=null && currentHolder()!=null){
            holderListener.onPlayStart(currentHolder(),when);
        }
    }

    public void onItemStop(long when) {
        if(holderListener!=null && currentHolder()!=null){
            holderListener.onPlayStop(currentHolder(), when);
        }
    }

    public void onItemSeek(long current){
        if(holderListener!=null && currentHolder()!=null){
            holderListener.onPlaySeek(currentHolder(),current);
        }
    }

}
