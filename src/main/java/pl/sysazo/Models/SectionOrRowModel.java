/*
 * One item of a sectioned list: a data row, a section header or an empty-section marker, depending
 * on which static factory built it. rowType records the kind as 0, 1 or 2, and isRow, isHeader and
 * isEmptyRow each test one value, so exactly one of them is true. A select flag, false at
 * creation, is set apart from the kind.
 */
package pl.sysazo.Models;

public class SectionOrRowModel {
    private String section;
    private Object row;
    private int rowType;
    private boolean isSelect = false;



    public static SectionOrRowModel createRow(Object value) {
        SectionOrRowModel model = new SectionOrRowModel();
        model.row = value;
        model.rowType = 0;
        return model;
    }

    /**
     * Headers and empty sections carry only the section text, so getRow returns null for them.
     */
    public static SectionOrRowModel createSection(String value) {
        SectionOrRowModel model = new SectionOrRowModel();
        model.section = value;
        model.rowType = 1;
        return model;
    }
    public static SectionOrRowModel createEmptySection(String value) {
        SectionOrRowModel model = new SectionOrRowModel();
        model.section = value;
        model.rowType = 2;
        return model;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public Object getRow() {
        return row;
    }

    public String getSection() {
        return section;
    }

    public boolean isRow() {
        return this.rowType == 0;
    }

    public boolean isHeader() {
        return this.rowType == 1;
    }

    public boolean isEmptyRow() {
        return this.rowType == 2;
    }

}
