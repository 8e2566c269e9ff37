/*
 * Holds a list of city models, created lazily by whichever of addCityProjectModel or
 * getValidCityList runs first. getValidCityList prunes the stored list in place, dropping cities
 * with no markets, then stamps each remaining city's id onto its markets.
 */
package com.aldemex.ibp.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CityProjectListModel implements Serializable {

    private List<CityProjectModel> cityList;

    public List<CityProjectModel> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityProjectModel> cityList) {
        this.cityList = cityList;
    }

    public void addCityProjectModel(CityProjectModel cityProjectModel){
        if(cityList==null){
            cityList = new ArrayList<>(1);
        }
        cityList.add(cityProjectModel);
    }
    public List<CityProjectModel> getValidCityList(){
        if(cityList==null){
            cityList = new ArrayList<>(0);
        }
        int size = cityList.size();

        // After a removal, i and size both step back so the element shifted into slot i is still
        // checked; removing index 1 of three rechecks index 1 with size two.
        for(int i=0;i<size;i++){
            if(!cityList.get(i).cityIsValid()){
                cityList.remove(i);
                i--;
                size--;
            }
        }
        for(CityProjectModel cityProjectModel:cityList){
            cityProjectModel.writeCityIdToMarketModel();
        }
        return cityList;
    }

}
