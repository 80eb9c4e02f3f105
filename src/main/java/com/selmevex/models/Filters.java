/*
 * Holds a set of profile search filters: a sort order, an age list and several ProfileValueList
 * selections, all exposed through getters and setters.
 */
package com.selmevex.models;

import com.selmevex.models.support.ProfileValueList;

import java.util.ArrayList;

public class Filters {

    /**
     * Null until setSortBy is called; every other field starts with an empty, non-null list.
     */
    private SortBy sortBy;
    private ProfileValueList showMe = new ProfileValueList();
    private ProfileValueList lookingFor = new ProfileValueList();
    /**
     * Starts empty; the 2 is only an initial capacity, not a size.
     */
    private ArrayList<Integer> age = new ArrayList<>(2);
    private ProfileValueList relationship = new ProfileValueList();
    private ProfileValueList bodyType = new ProfileValueList();
    private ProfileValueList height = new ProfileValueList();
    private ProfileValueList ethnicity = new ProfileValueList();

    /**
     * Sort orders with fixed integer codes 0 to 3 held in rawValue.
     */
    public enum SortBy {
        ACTIVITY(0), NEAREST(1), NEWEST(2), POPULAR(3);

        public final int rawValue;

        SortBy(int rawValue) {
            this.rawValue = rawValue;
        }

    }

    public Filters.SortBy getSortBy() {
        return sortBy;
    }

    public ArrayList<Integer> getAge() {
        // Getters return the live lists, so callers that modify them change this Filters object
        // directly.
        return age;
    }

    public ProfileValueList getShowMe() {
        return showMe;
    }

    public ProfileValueList getLookingFor() {
        return lookingFor;
    }

    public ProfileValueList getEthnicity() {
        return ethnicity;
    }

    public void setSortBy(SortBy sortBy) {
        this.sortBy = sortBy;
    }

    public void setShowMe(ProfileValueList showMe) {
        // Setters replace the whole list and accept null, which would replace the empty default.
        this.showMe = showMe;
    }

    public void setLookingFor(ProfileValueList lookingFor) {
        this.lookingFor = lookingFor;
    }

    public void setAge(ArrayList<Integer> age) {
        this.age = age;
    }

    public ProfileValueList getRelationship() {
        return relationship;
    }

    public void setRelationship(ProfileValueList relationship) {
        this.relationship = relationship;
    }

    public ProfileValueList getBodyType() {
        return bodyType;
    }

    public void setBodyType(ProfileValueList bodyType) {
        this.bodyType = bodyType;
    }

    public ProfileValueList getHeight() {
        return height;
    }

    public void setHeight(ProfileValueList height) {
        this.height = height;
    }

    public void setEthnicity(ProfileValueList ethnicity) {
        this.ethnicity = ethnicity;
    }
}
