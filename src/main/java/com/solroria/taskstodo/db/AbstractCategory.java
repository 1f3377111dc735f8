/*
 * Models a category row whose name, deletion date and default flag sit beside separate ids and
 * deletion dates for Toodledo and Google Tasks. Every setter goes through the inherited touch()
 * after assigning, and the getters return the stored references. equals and hashCode use only the
 * id, while equalsContent compares every stored column, including the created and changed stamps
 * read through the inherited getters.
 */
package com.solroria.taskstodo.db;

import java.util.Date;

import com.solroria.util.ObjectUtils;

public abstract class AbstractCategory<E extends DbItem<?>> extends DbItem<E> {

    /**
     * The constructor assigns every field, so these initial values are always replaced when an
     * object is built.
     */
    String name = null;
    Date deleted = new Date();

    private boolean defaultCategory = false;

    // toodledo specific
    private Long toodledoId = null;
    private Date toodledoDeleted = new Date();
    
    // gtasks specific
    private String gTasksId = null;
    private Date gTasksDeleted = new Date();

    /**
     * Arguments are stored as given, with no null checks. Created and changed go to DbItem.
     */
    public AbstractCategory(Long id, String name, Date deleted, boolean defaultCategory, Long toodledoId,
            Date toodledoDeleted, String gTasksId, Date gTasksDeleted, Date created, Date changed) {
        super(id, created, changed);
        this.name = name;
        this.deleted = deleted;
        this.defaultCategory = defaultCategory;
        this.toodledoId = toodledoId;
        this.toodledoDeleted = toodledoDeleted;
        this.gTasksId = gTasksId;
        this.gTasksDeleted = gTasksDeleted;
    }

    /**
     * Each setter assigns first and then calls touch(), so the inherited state is updated after
     * the new value is in place.
     */
    public final void setName(String name) {
        this.name = name;
        touch();
    }

    public final void setDeleted(Date deleted) {
        this.deleted = deleted;
        touch();
    }

    public final void setDefaultCategory(boolean defaultCategory) {
        this.defaultCategory = defaultCategory;
        touch();
    }

    public final void setToodledoId(Long toodledoId) {
        this.toodledoId = toodledoId;
        touch();
    }

    public final void setToodledoDeleted(Date toodledoDeleted) {
        this.toodledoDeleted = toodledoDeleted;
        touch();
    }

    public final void setGTasksId(String gTasksId) {
        this.gTasksId = gTasksId;
        touch();
    }

    public final void setGTasksDeleted(Date gTasksDeleted) {
        this.gTasksDeleted = gTasksDeleted;
        touch();
    }

    public final String getName() {
        return name;
    }

    public final Date getDeleted() {
        return deleted;
    }

    public final boolean isDefaultCategory() {
        return defaultCategory;
    }

    public final Long getToodledoId() {
        return toodledoId;
    }
    
    public final Date getToodledoDeleted() {
        return toodledoDeleted;
    }

    public final String getGTasksId() {
        return gTasksId;
    }
    
    public final Date getGTasksDeleted() {
        return gTasksDeleted;
    }

    /**
     * Compares all fields, unlike equals which compares only the ids.
     */
    @SuppressWarnings("unchecked")
    public final boolean equalsContent(Category category) {
        // compare all fields for equality
        return (category != null && ObjectUtils.equalsNullSafe(this.id, category.getId())
                && ObjectUtils.equalsNullSafe(this.name, category.name)
                && ObjectUtils.equalsNullSafe(this.deleted, category.deleted)
                && ObjectUtils.equalsNullSafe(this.defaultCategory, ((AbstractCategory<E>) category).defaultCategory)
                && ObjectUtils.equalsNullSafe(this.toodledoId, ((AbstractCategory<E>) category).toodledoId)
                && ObjectUtils.equalsNullSafe(this.toodledoDeleted, ((AbstractCategory<E>) category).toodledoDeleted)
                && ObjectUtils.equalsNullSafe(this.gTasksId, ((AbstractCategory<E>) category).gTasksId)
                && ObjectUtils.equalsNullSafe(this.gTasksDeleted, ((AbstractCategory<E>) category).gTasksDeleted)
                && ObjectUtils.equalsNullSafe(this.created, category.getCreated())
                && ObjectUtils.equalsNullSafe(this.changed, category.getChanged()));
    }

    /**
     * Equal if the ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        // Any subclass of AbstractCategory can equal any other, because the check is on the
        // abstract type and not on the concrete class.
        if (!(o instanceof AbstractCategory<?>))
            return false;
        
        return ObjectUtils.equalsNullSafe(this.getId(), ((AbstractCategory<?>) o).getId());
    }

    /**
     * Hashing only the id keeps hashCode consistent with equals, which also looks only at the id.
     */
    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeOrZero(this.getId());
    }

}
