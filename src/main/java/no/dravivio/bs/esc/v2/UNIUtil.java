/*
 * Works out a numeric limit for a UNI from its enum value: 1000 by default, or, for values whose
 * text starts with 4, 1000 times the number of Ethernet ports in the model's resource whose Lag
 * reference names that value, counting at most four ports.
 */
package no.dravivio.bs.esc.v2;

import no.dravivio.common.val.AxxAttributeListEnum;
import no.dravivio.im.common.wfm.oldimpl.WFModel;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

public class UNIUtil
{
  public static int getLimitbyUNI(AxxAttributeListEnum uni_enum, WFModel wfModel)
  {

    String strUniEnum = uni_enum.toString().trim();
    int limit = 1000;
    int num = 0;
    if (strUniEnum.startsWith("4"))
    {
      try
      {
        MOID queryMoid = new MOID("no.dravivio.im.vines.ethernet.EthernetPort", null, wfModel.getResourceId());
        MOIDList queryRes = wfModel.getManagementServer().queryMBeans(queryMoid);

        for (int i = 0; i < queryRes.size(); i++)
        {
          MOID next = queryRes.get(i);
          String[] portAtts = {"Lag"};
          AttributeList list = wfModel.getManagementServer().getAttributes(next, portAtts);
          MOID lagMOID = (MOID) list.getValue("Lag");
          String strLagMOID = String.valueOf(lagMOID);
          // String.valueOf turns a missing Lag into the text "null", which never matches.
          if (strLagMOID.contains(":" + strUniEnum + ","))
          {
            num++;
          }
        }
        if (num > 4)
          num = 4;
        // Example: three matching ports give 3000, six give 4000 and none give 0.
        limit = limit  * num;

      }
      catch (Exception ex)
      {
        // A failed query skips the multiplication, so the default of 1000 is returned.
        ex.printStackTrace();
      }
    }

    return limit;
  }

}
