/*
 * Callback contract through which an ad card reports a dismissal or a click, identified by its
 * position.
 */
package com.calldorado.ui.aftercall.ad_card;

public interface AdCardViewListener {
    void onAdCardDismiss(int position);
    void onAdCardClick(int position);
}
