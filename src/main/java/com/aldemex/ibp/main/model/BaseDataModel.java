/*
 * Contract for models that report whether they match a search keyword.
 */
package com.aldemex.ibp.main.model;

public interface BaseDataModel {
    boolean search(String keyword);
}
