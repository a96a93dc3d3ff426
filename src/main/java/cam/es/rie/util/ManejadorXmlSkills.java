/*
 * SAX handler that builds a list of skill families from XML. startDocument resets the list and
 * text buffer. startElement opens a new Skill or family on skill and skillGrupo tags. characters
 * buffers text while a family is open. endElement copies the buffered text into the matching
 * field, then attaches finished skills to their family and finished families to the list.
 * Description texts are tried as string resource names and replaced by the localized string when
 * such a resource exists.
 */
package cam.es.rie.util;

import android.content.Context;
import android.util.Log;

import cam.es.rie.dto.response.skill.BodySkillFamilia;
import cam.es.rie.dto.response.skill.Skill;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML para el manejo de los skills
 */
public class ManejadorXmlSkills extends DefaultHandler {

    /**
     * Skill being filled; replaced at each skill start tag.
     */
    private Skill skill;
    private List<BodySkillFamilia> skills;
    /**
     * Null until the first skillGrupo opens; until then text and end tags are ignored.
     */
    private BodySkillFamilia skillActual;
    private StringBuilder sbTexto;

    private Context contexto;

    public ManejadorXmlSkills(Context contexto) {
        this.contexto = contexto;
    }

    /**
     * Devolver listado de los skills
     */
    public List<BodySkillFamilia> getSkils() {

        // Null if no document has been parsed, because the list is created in startDocument.
        return this.skills;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        super.characters(ch, start, length);

        if (skillActual != null) {
            // A single element's text can arrive over several calls, so it is appended and only
            // cleared at the end tag.
            sbTexto.append(ch, start, length);
        }

    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {

        super.endElement(uri, localName, name);

        if (skillActual != null) {

            //'id' - Nodo de cada dominio de skill
            if (localName.equals("id")) {
                // The id must precede the group's idSkill tags, since each skill copies this code
                // as its family code when its idSkill closes.
                skillActual.setCode(sbTexto.toString().trim());
            }
            //Descripcion del dominio de la skill
            else if (localName.equals("descripcion")) {

                // getIdentifier returns 0 when the package has no string resource with this name;
                // the raw text is then kept as the description.
                int resourceId = contexto.getResources().getIdentifier(sbTexto.toString().trim(), "string", contexto.getPackageName());

                if(resourceId == 0) {
                    Log.d(ManejadorXmlSkills.class.getName(),"No se ha encontrado el recurso: " +sbTexto.toString().trim());
                }
                skillActual.setDescripcion(resourceId == 0 ? sbTexto.toString().trim() : contexto.getString(resourceId));
            }
            //Id de la skill
            else if (localName.equals("idSkill")) {

                // Text that is empty or not an integer throws NumberFormatException, which aborts
                // the parse.
                skill.setCodSkill(new Integer(sbTexto.toString()
                        .trim()));

                //FK al dominio de la skill
                skill.setCodFamilia(skillActual.getCode());

            }
            //Descripcion de la skill
            else if (localName.equals("descripcionSkill")) {

                int resourceId = contexto.getResources().getIdentifier(sbTexto.toString().trim(), "string", contexto.getPackageName());

                if(resourceId == 0) {
                    Log.d(ManejadorXmlSkills.class.getName(),"No se ha encontrado el recurso: " +sbTexto.toString().trim());
                }


                skill.setDesSkill(resourceId == 0 ? sbTexto.toString().trim() : contexto.getString(resourceId));
            } else if (localName.equals("skill")) {

                // The skill is added at its closing tag, so every field read inside it is already
                // set.
                skillActual.getSkills().add(skill);
            } else if (localName.equals("skillGrupo")) {

                skills.add(skillActual);
            }

            // Cleared after every end tag inside a group, so each element starts with an empty
            // buffer.
            sbTexto.setLength(0);

        }
    }

    @Override
    public void startDocument() throws SAXException {

        super.startDocument();

        skills = new ArrayList<>();

        sbTexto = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {

        super.startElement(uri, localName, name, attributes);

        if (localName.equals("skill")) {

            skill = new Skill();
        }
        if (localName.equals("skillGrupo")) {

            skillActual = new BodySkillFamilia();
        }

    }

}
