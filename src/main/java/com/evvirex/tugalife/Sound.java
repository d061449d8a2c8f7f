/*
 * Holds one entry of the sound list: its category, label, subtitle and raw resource id, plus a
 * favorite flag read from and written back to FavStore, and whether the entry opens a sub-menu
 * instead of playing. Both flags are set at construction, so FavStore.init must already have run.
 */
package com.evvirex.tugalife;

public class Sound {

    private String cathegory;
    private String name;
    private String subtitle;
    private int resourceId;
    private boolean favorite;
    private boolean isThisMenu;

    /**
     * isThisMenu is fixed here from the name and, for two names, the category; later setName or
     * setCathegory calls do not recompute it, and setSubtitle does not move the stored favorite.
     */
    public Sound(String cathegory, String name, String subtitle, int resourceId){
        this.cathegory = cathegory;
        this.name = name;
        this.subtitle = subtitle;
        this.resourceId = resourceId;
        this.favorite = FavStore.getInstance().isSoundFavorite(this.subtitle);

        // Category entries that open a sub-menu instead of playing a sound
        if (name.equals("Futebol") || name.equals("Apanhados") || name.equals("TV & V\u00eddeos")
                || (name.equals("Bruno Aleixo & Amigos") && cathegory.equals("Categoria"))
                || name.equals("Famosos") || (name.equals("Jorge Jesus") && cathegory.equals("Categoria"))
                || name.equals("Pol\u00edticos") || name.equals("P\u00e9rolas Do DBZ")
                || name.equals("Balas & Bolinhos") || name.equals("Vergonha Alheia")
                || name.equals("Reis Da Internet") || name.equals("O Pre\u00e7o Certo")
                || name.equals("Malucos Do Riso")) {

            this.isThisMenu = true;

        } else {

            this.isThisMenu = false;

        }

    }

    public String getCathegory() { return cathegory; }
    public void setCathegory(String cathegory) { this.cathegory = cathegory; }
    public int getResourceId() { return resourceId; }
    public void setResourceId(int resourceId) { this.resourceId = resourceId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public boolean getFavorite() { return favorite; }
    public boolean getIsMenu() { return isThisMenu; }

    /**
     * Updates the field and persists it under the current subtitle, so getFavorite and any later
     * Sound built with the same subtitle agree.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;

        FavStore.getInstance().setSoundFavorite(this.subtitle, favorite);
    }

    @Override
    public String toString() {
        return name;
    }
}
