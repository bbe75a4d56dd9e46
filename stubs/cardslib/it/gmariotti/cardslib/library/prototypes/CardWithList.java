// Stand-in for the card library's CardWithList: a card with a header and one row per list object.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
	/** Called when a row is tapped. */
	public interface OnItemClickListener {
		void onItemClick(ListObject object);
	}

	public static class ListObject {
		private OnItemClickListener listener;

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}
	}

	public static class DefaultListObject extends ListObject {
		/**
		 * The parent card is ignored here, while cardslib's DefaultListObject keeps it.
		 */
		public DefaultListObject(Card parent) {
		}
	}

	private CardHeader header;
	private List<ListObject> objects;

	public CardWithList(Context context) {
		super(context);
	}

	/** Makes the header. */
	protected abstract CardHeader initCardHeader();

	/** Sets the card up after the header is made. */
	protected abstract void initCard();

	/** Makes the list objects. */
	protected abstract List<ListObject> initChildren();

	/** The row layout. */
	public abstract int getChildLayoutId();

	/** Fills a row's inflated layout for its list object. */
	public abstract View setupChildView(ListObject object, View convertView);

	/** Builds the card: header, set-up, list objects. */
	public void init() {
		header = initCardHeader();
		initCard();
		// Neither initCardHeader() nor initChildren() may return null here, since render() uses
		// both without a check; cardslib's init() skips a null header and treats null children as
		// an empty list.
		objects = initChildren();
	}

	/** A setting that the cards turn off in initCard(); this stand-in has no behaviour behind it. */
	public void a(boolean enabled) {
	}

	/** Adds the header's view, then one view per list object, to the parent. */
	public void render(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View headerView = inflater.inflate(header.layout, parent, false);
		header.setupInnerViewElements(headerView);
		parent.addView(headerView);
		for (ListObject object : objects) {
			View row = setupChildView(object, inflater.inflate(getChildLayoutId(), parent, false));
			if (object.listener != null) {
				row.setOnClickListener(view -> object.listener.onItemClick(object));
			}
			parent.addView(row);
		}
	}
}
