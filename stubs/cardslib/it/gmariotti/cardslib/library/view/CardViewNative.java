// Stand-in for the card library's CardViewNative: the view that draws a CardWithList.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
	private Card card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
		// A Card that is not a CardWithList fails the cast below, while cardslib's view can show
		// any Card.
		removeAllViews();
		((CardWithList) card).render(this);
	}

	/** Replaces the card shown. */
	public void replaceCard(Card card) {
		setCard(card);
	}
}
