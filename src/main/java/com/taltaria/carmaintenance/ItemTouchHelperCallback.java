package com.taltaria.carmaintenance;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Passes drag moves and swipes to the listener by adapter position. Both gestures are turned off
 * here, so the ItemTouchHelper has to start them itself.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private ItemTouchHelperCallback.OnItemTouchListener listener;

    public ItemTouchHelperCallback(ItemTouchHelperCallback.OnItemTouchListener listener) {
        this.listener = listener;
    }

    // 드래그를 핸들링하고 스와이프하는 데 사용되는 감지할 수 있는 이동 및 활동을 설정합니다.
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

        int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    // 이동하는 아이템과 타겟 아이템이 파라미터로 넘어옵니다.
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // 어댑터 인터페이스를 통해 데이터를 교체합니다.
        return listener.moveItem(source.getAdapterPosition(),target.getAdapterPosition());
    }

    // getMovementFlags()의 파라미터로 지정해준 Swipe의 인자와 일치합니다.
    // 스와이프하면 어댑터 인터페이스를 통해 아이템을 제거해줍니다.
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.removeItem(viewHolder.getAdapterPosition());

    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long press never starts a drag; dragging has to be started by calling startDrag.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swiping is turned off, so onSwiped only runs for swipes started by hand.
        return false;
    }

    public interface OnItemTouchListener {
        boolean moveItem(int oldPosition, int newPosition);

        void removeItem(int position);
    }
}
