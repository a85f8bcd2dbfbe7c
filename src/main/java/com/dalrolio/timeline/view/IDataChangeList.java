/*
 * Like IDataChange, but OnSuccess delivers an ArrayList of results.
 */
package com.dalrolio.timeline.view;

import java.util.ArrayList;

public interface IDataChangeList<T> {

    public void OnSuccess(ArrayList<T> list);

    public void OnFailed();
}
