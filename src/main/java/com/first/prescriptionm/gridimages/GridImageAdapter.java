/*
 * Shows a grid of image files from a list of paths. In edit mode, while fewer than mMaxImages
 * paths are held, an "add" cell follows the images. Each cell's view type sets its behaviour: the
 * add cell calls OnAddClickListener, editable image cells get a delete button that removes the
 * path and notifies the grid, and read-only cells only show the image. setImagePaths keeps the
 * caller's list itself without notifying, so deletions here change that list, and a caller that
 * replaces or edits the list must refresh the adapter.
 */
package com.first.prescriptionm.gridimages;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.first.prescriptionm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:处方图片适配器
 */

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ImageViewHolder> {

    private LayoutInflater inflater;
    private OnAddClickListener addListener;
    private boolean readOnly;
    private List<String> imagePaths = new ArrayList<>(); // 保存的是文件路径
    private int mMaxImages = 9; // 最大图片数
    protected OnItemClickListener onItemClickListener;

    public GridImageAdapter(Context context, OnAddClickListener addListener, boolean readOnly) {
        this.inflater = LayoutInflater.from(context);
        this.addListener = addListener;
        this.readOnly = readOnly;
    }

    private boolean isAddPosition(int position) {
        // Both branches give the list size, so the add cell is the index just past the last path,
        // e.g. index 3 for three paths.
        return position == (imagePaths.size() == 0 ? 0 : imagePaths.size());
    }

    //设置外部传入的图片集合，即图片的文件路径
    public void setImagePaths(List<String> data) {
        Log.d("GridImageAdapter", "set imagepath list,this=" + this);
        this.imagePaths = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setMaxImages(int maxImages) {
        // Takes effect at the next getItemCount and does not notify the grid.
        this.mMaxImages = maxImages;
    }

    @Override
    public int getItemCount() {

        // A null list gives an empty grid.
        if (imagePaths == null) {
            Log.e("GridImageAdapter", "imagePathList is null");
            return 0;
        }

        // With a maximum of 9, four editable paths give five cells and nine paths give nine, with
        // no add cell; read-only mode never adds one.
        if (imagePaths.size() < mMaxImages) {
            if (readOnly) {
                return imagePaths.size();
            }
            //因为读写模式显示多一张添加按钮
            return imagePaths.size() + 1;
        } else {
            return imagePaths.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The add type also needs a listener. In read-only mode the count never reaches the index
        // the add check tests, so every cell there is TYPE_TEXT.
        if (addListener != null && isAddPosition(position)) {
            return TYPE_ADD;
        }
        if (readOnly) {
            return TYPE_TEXT;
        }
        return TYPE_CAMERA;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {

        if (getItemViewType(position) == TYPE_ADD) {
            holder.imageView.setImageResource(R.drawable.addimg_1x);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addListener.onAddClick();
                }
            });
            holder.deleteButton.setVisibility(View.INVISIBLE); // 删除按钮不显示

        } else {
            if (getItemViewType(position) == TYPE_CAMERA) {
                // 显示删除按钮
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time because earlier deletions shift the
                        // cells; -1 means the holder is no longer bound to an item.
                        int realPosition = holder.getAdapterPosition();
                        // -1 表示无效位置
                        if (realPosition != -1) {
                            imagePaths.remove(realPosition); // 数据源中移除
                            notifyItemRemoved(realPosition);
                            // With a maximum of 9, a full list had no add cell; after one removal
                            // the size is 8, so the add cell is inserted back at index 8.
                            if (imagePaths.size() == mMaxImages - 1) {
                                notifyItemInserted(imagePaths.size()); // the add cell comes back below the limit
                            }
                            // Rebinding the cells from the removed index on refreshes their images
                            // and listeners for the shifted positions.
                            notifyItemRangeChanged(realPosition, imagePaths.size()); // 刷新被删除数据，以及其后面的数据
                        }
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }

            Uri imageUri = Uri.parse("file://" + imagePaths.get(position));
            holder.imageView.setImageURI(imageUri);
            // Item clicks are only wired when a listener was set before this cell was bound.
            if (onItemClickListener != null) {
                // 设置图片点击事件
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position may be -1 if the cell is being removed when it is tapped.
                        int realPosition = holder.getAdapterPosition();
                        onItemClickListener.onItemClick(realPosition, v);
                    }
                });
            }
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same layout and differs only in how onBindViewHolder fills it.
        View view = inflater.inflate(R.layout.gv_filter_image, parent, false);
        return new ImageViewHolder(view);
    }

    private static final int TYPE_TEXT = 3;
    private static final int TYPE_CAMERA = 2;
    private static final int TYPE_ADD = 1;

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        LinearLayout deleteButton; // 删除按钮

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.fiv);
            deleteButton = (LinearLayout) itemView.findViewById(R.id.ll_del);
        }
    }

    public interface OnAddClickListener {
        void onAddClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
