/*
 * Lists the supported label papers, pairing each with a label index taken from the print SDK's
 * QL700 label enum and a display name; callers can look a paper up by either value or get every
 * name as an array.
 */
package ai.qed.tagmaker.printing;

import com.brother.ptouch.sdk.LabelInfo;

import java.util.ArrayList;

public enum PaperType {
    W62RB(LabelInfo.QL700.W62RB.ordinal(), "62mm (2.4\") Red-Black"),
    W62(LabelInfo.QL700.W62.ordinal(), "62mm (2.4\")"),
    W29(LabelInfo.QL700.W29.ordinal(), "29mm (1.1\")");

    private final int paperId;
    private final String name;

    /**
     * Linear scan in declaration order; an id with no match throws IllegalArgumentException
     * instead of returning null.
     */
    public static PaperType getByPaperId(int paperId) {
        for (PaperType el: values()) {
            if (el.getPaperId() == paperId)
                return el;
        }
        throw new IllegalArgumentException(
                "PaperType with paperId == " + paperId + " doesn't exist");
    }

    public static PaperType getByName(String name) {
        for (PaperType el: values()) {
            if (el.getName().equals(name))
                return el;
        }
        throw new IllegalArgumentException("PaperType with name == " + name + " doesn't exist");
    }

    /**
     * Names come back in declaration order, so W62RB's name is first and W29's last.
     */
    public static String[] paperNameOptions() {
        ArrayList<String> res = new ArrayList<>();
        for (PaperType el: values()) {
            res.add(el.getName());
        }
        return res.toArray(new String[0]);
    }

    PaperType(int paperId, String name) {
        this.paperId = paperId;
        this.name = name;
    }

    public int getPaperId() {
        return paperId;
    }

    public String getName() {
        return name;
    }
}
