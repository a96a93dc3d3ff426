package cam.es.rie.util;

import android.content.Context;
import android.util.Log;

import cam.es.rie.R;
import cam.es.rie.dto.response.skill.BodySkillFamilia;
import cam.es.rie.dto.response.skill.Skill;
import cam.es.rie.servidor.LoginModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Clase para mapear los skills correctamente
 */
public class ManejadorSkill {


    /**
     * Transformar Skills para que se quede como necesitemos
     */
    public static ArrayList<BodySkillFamilia> transformaSkill(BodySkillFamilia[] skillsBD, String languaje,  Context contexto) {


        HashMap<String,BodySkillFamilia> mapSkillGrupo = new HashMap<>();


        List<BodySkillFamilia> skillglobales = LoginModel.getSkills(contexto,languaje);

        boolean encontrado=false;

        //Recorremos las claves
        for (BodySkillFamilia skillAportacion : skillsBD)
        {
          encontrado=false;

            //Recorremos los datos globales
          for(BodySkillFamilia skillGlobalAp:skillglobales)
          {
              //para cada datos recorremos los skills
              for(Skill skill : skillGlobalAp.getSkills())
              {
                  try {
                      if(skill.getCodSkill()==new Integer(skillAportacion.getCode()).intValue())
                      {
                          //Comprobamos si existe el grupo en el map
                          if(!mapSkillGrupo.containsKey(skillGlobalAp.getCode())) {
                              BodySkillFamilia nuevo = new BodySkillFamilia();

                              nuevo.setCode(skillGlobalAp.getCode());
                              nuevo.setDescripcion(skillGlobalAp.getDescripcion());

                              mapSkillGrupo.put(skillGlobalAp.getCode(), nuevo);

                          }

                          mapSkillGrupo.get(skillGlobalAp.getCode()).getSkills().add(skill);
                        encontrado=true;

                      }

                  }catch (Exception ex)
                  {
                      Log.e(ManejadorSkill.class.getName(),"Error al procesar skills. ",ex);
                  }
              }
          }

            //No se ha encontrado, lo tendrémos que añadir manualmente
            if (!encontrado && skillAportacion.getCode()!=null)
            {
                //Comprobamos si existe el grupo en el map
                if(!mapSkillGrupo.containsKey(Constantes.CODIGO_APORTACION_OTROS)) {
                    BodySkillFamilia nuevo = new BodySkillFamilia();

                    nuevo.setCode(Constantes.CODIGO_APORTACION_OTROS);
                    nuevo.setDescripcion(contexto.getString(R.string.otros));

                    mapSkillGrupo.put(nuevo.getCode(), nuevo);

                }

                //Obtenemos la lista de skill de 'otros';
                BodySkillFamilia familia = mapSkillGrupo.get(Constantes.CODIGO_APORTACION_OTROS);

                //Añadir el skill correctamente con la descripcion y el código
                Skill sk=new Skill();
                sk.setCodFamilia(Constantes.CODIGO_APORTACION_OTROS);
                sk.setCodSkill(new Integer(skillAportacion.getCode()));
                sk.setDesSkill(skillAportacion.getDescripcion());

                familia.getSkills().add(sk);

                //Lo actualizamos
                mapSkillGrupo.put(Constantes.CODIGO_APORTACION_OTROS,familia);
            }





        }

        return new ArrayList<>(mapSkillGrupo.values());

    }
}
