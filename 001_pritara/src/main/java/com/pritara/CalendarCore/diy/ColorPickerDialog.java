package com.pritara.CalendarCore.diy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pritara.Catlendar.R;

/**
 * Colour and shape picker. The caller requests the window features and sets the layout
 * (color_picker or shape_picker), then calls setColorPickView and, for shapes, setGridView.
 * A pick is reported to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
		void ShapeChanged(int index, int value);
		void ShapeColorChanged(int color);
	}

	static final int[] colors = {
		Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
		Color.RED, 0xffff8000, Color.YELLOW, 0xff80c000,
		Color.GREEN, Color.CYAN, 0xff0080ff, Color.BLUE,
		0xff8000ff, Color.MAGENTA, 0xffff80c0, 0xff804000
	};

	/**
	 * Shape stamps; ShapeChanged gets the place in the grid and the drawable.
	 */
	static final int[] shapes = {
		R.drawable.diy_shape_01, R.drawable.diy_shape_02, R.drawable.diy_shape_03,
		R.drawable.diy_shape_04, R.drawable.diy_shape_05, R.drawable.diy_shape_06
	};

	OnColorChangedListener mListener;
	int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	/**
	 * Fills the colour grid of the layout, marking the colour the dialog opened on. A layout
	 * without one (shape_picker) is left as it is.
	 */
	public void setColorPickView() {
		GridView grid = (GridView) findViewById(R.id.color_picker_grid);
		if (grid == null)
			return;
		grid.setAdapter(new CellAdapter(colors, true));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mListener.colorChanged(colors[position]);
				dismiss();
			}
		});
	}

	public void setGridView() {
		GridView grid = (GridView) findViewById(R.id.shape_picker_grid);
		grid.setAdapter(new CellAdapter(shapes, false));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mListener.ShapeChanged(position, shapes[position]);
				dismiss();
			}
		});
	}

	/**
	 * Cells of either grid: a colour swatch or a shape image.
	 */
	class CellAdapter extends BaseAdapter {
		int[] items;
		boolean isColor;

		CellAdapter(int[] items, boolean isColor) {
			this.items = items;
			this.isColor = isColor;
		}

		public int getCount() {
			return items.length;
		}

		public Object getItem(int position) {
			return items[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView cell = (ImageView) convertView;
			if (cell == null) {
				cell = new ImageView(getContext());
				int side = (int) (40 * getContext().getResources().getDisplayMetrics().density);
				cell.setMinimumHeight(side);
				cell.setPadding(4, 4, 4, 4);
				cell.setAdjustViewBounds(true);
			}
			if (isColor) {
				cell.setImageDrawable(new ColorDrawable(items[position]));
				cell.setBackgroundColor(items[position] == mInitialColor ? Color.BLACK : Color.TRANSPARENT);
			} else {
				cell.setImageResource(items[position]);
			}
			return cell;
		}
	}
}
