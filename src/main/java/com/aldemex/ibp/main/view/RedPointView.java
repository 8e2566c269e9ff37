/*
 * Contract with one method taking a boolean visibility flag for a red point.
 */
package com.aldemex.ibp.main.view;

public interface RedPointView {
    void showRedPoint(boolean visible);
}
