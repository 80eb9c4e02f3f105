package com.selmevex.models;

/**
 * The getUserFilters answer: {"filters": {...}}. Each field is named as updateFilter's "fld" for
 * it; list fields are "0" for all or a comma list of values, age is "min-max".
 */
public class FiltersModel {

    private Values filters;

    public Values getFilters() {
        return filters;
    }

    public static class Values {

        private String gender;
        private String lookingfor;
        private String agelmt;
        private String loctype;
        private String dislim;
        private String loccity;
        private String sortby;
        private String relationship;
        private String height;
        private String bodytype;
        private String ethnicity;

        public String getGender() {
            return gender;
        }

        public String getLookingFor() {
            return lookingfor;
        }

        public String getAge() {
            return agelmt;
        }

        public String getLocationType() {
            return loctype;
        }

        public String getDistanceLimit() {
            return dislim;
        }

        public String getLocationCity() {
            return loccity;
        }

        public String getSortBy() {
            return sortby;
        }

        public String getRelationship() {
            return relationship;
        }

        public String getHeight() {
            return height;
        }

        public String getBodyType() {
            return bodytype;
        }

        public String getEthnicity() {
            return ethnicity;
        }
    }
}
