package com.cyroria.alertbox;

import java.util.ArrayList;

public class AlertboxUtils {
    /**
     * Returns 1 only when the input is all ASCII digits and at least three characters long, else
     * 0; "12" gives 0, "123" gives 1.
     */
    public  static int isNumbersOnly(String input){

        int numbersOnly;
        //This will first check if there are only numbers in the string or not
        //Also check for the length of the string if less than three return 0
        if (!input.matches("[0-9]+") || input.length()<=2){
            numbersOnly =0;
        }else {
            numbersOnly =1;
        }
        return numbersOnly;
    }

    /**
     * Keeps the first occurrence of each comma-separated value, in order, with a comma after each;
     * "a,b,a" gives "a,b,".
     */
    public static  String removeDuplicate(String gsmValue){
        ArrayList<String> list= new ArrayList<>();
        String gsmTemp = "";
        String[] gsmTempArray=gsmValue.split(",");
        for (int i=0;i<gsmTempArray.length;i++){
            if (!list.contains(gsmTempArray[i])){
                list.add(gsmTempArray[i]);
                gsmTemp = gsmTemp + gsmTempArray[i] +",";
            }

        }
        return gsmTemp;
    }


}
