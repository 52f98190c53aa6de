/*
 * Callback interface with one method per target, each told whether the home or work place was set.
 */
package com.lannelia.lannelia.Tasks;

/**
 * Results of PlaceTask.AddHome and AddWork. Only true is ever passed; failures only show a toast.
 */
public interface AddHomeWorkListener {
    void OnAddHomePlace(boolean success);

    void OnAddWorkPlace(boolean success);
}
