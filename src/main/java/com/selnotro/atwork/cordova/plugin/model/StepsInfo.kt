/*
 * Step count and distance report, serialized by Gson under "steps" and "distances" and filled
 * through setters. The distance is kept as text.
 */
package com.selnotro.atwork.cordova.plugin.model

import com.google.gson.annotations.SerializedName

class StepsInfo {


    @SerializedName("steps")
    private var steps: Long  = 0;


    @SerializedName("distances")
    private var distances: String = "";


    fun setSteps(steps: Long) {
        this.steps = steps
    }



    fun setDistances(distances: String) {
        this.distances = distances
    }

}
