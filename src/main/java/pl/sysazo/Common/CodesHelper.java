/*
 * Takes offline codes one at a time from AppController. The first code is returned, and the
 * remaining list is saved back as JSON so that code is not handed out again.
 */
package pl.sysazo.Common;

import java.util.List;

import pl.sysazo.AppController;
import pl.sysazo.Models.Codes;

public class CodesHelper {

    public static Codes getCode_Offline(){
        List<Codes> codes= AppController.getInstance().getCodesOffLine();
        // Null or empty storage yields null, and nothing is written back.
        if(codes==null) {
            return null;
        } else if(codes.size()==0) {
            return null;
        } else {
            Codes retCode=codes.get(0);
            codes.remove(0);
            removeCodeAndWriteSP(codes,1);
            return retCode;
        }
    }

    private static void removeCodeAndWriteSP(List<Codes> codes,int cant_codes){
        String json = GsonUtil.toJson(codes);
        AppController.getInstance().setCodesOffLine(json);
    }

}
