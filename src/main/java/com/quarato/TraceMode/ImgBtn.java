/*
 * AWT button that paints an image over its normal face, centred within an inset of offs pixels.
 */
package com.quarato.TraceMode;

import java.awt.Button;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

// image button
public class ImgBtn extends Button {
// image for the button
    Image image=null;
    ImageObserver iobs=null;
    int img_w,img_h; // image size
    static int offs=3; // image offset in button

    public void SetImage(Image img,ImageObserver io){
        image=img;
        iobs=io;
        if (image!=null){
            // Sizes are read only here; if the image is not known yet they come back as -1 and
            // paint draws nothing.
            img_w=image.getWidth(io);
            img_h=image.getHeight(io);
        }
    }

    // override for draw image
    public void paint(Graphics g){
        Rectangle r = this.getBounds();
        super.paint(g);

        if (image!=null && img_w>0 && img_h>0){
            // Example: a 40x30 button with a 16x16 image draws it at x=12, y=7 at natural size; a
            // larger image is squeezed into the inset.
            int w=r.width-2*offs,h=r.height-2*offs,x=offs,y=offs;
            if (w>img_w) {x=offs+(w-img_w)/2;w=img_w;}
            if (h>img_h) {y=offs+(h-img_h)/2;h=img_h;}
            g.drawImage(image,x,y,w,h,iobs);
        }
        r=null;
    }
}
