// Stand-in for the core anti-addiction kit (outside library): the texts of one screen.
package com.tapsdk.antiaddiction.entities;

public class Prompt {
    public String title;
    public String description;
    public String negativeButton;
    public String positiveButton;
}
