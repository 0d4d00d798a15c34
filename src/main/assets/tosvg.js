// abc2svg - tosvg.js - SVG generation for the reader's pages
//
// The generation script ImageRenderFactory.render names: the music blocks of all pages are
// printed inside one svg, whose opening tag closes on its second line with the page size, and
// a line <!--PAGE_BREAK--> parts the pages (page-1.js opens each page with a <div>).
// ImageRenderFactory cuts this output into one SVG file per page.

    var	pages = [[]],
	ended

abc2svg.abort = function(e) {
	abc2svg.printErr(e.message + "\n*** Abort ***\n" + e.stack)
	abc2svg.abc_end()
	abc2svg.quit()
}

// width (i = 1) or height (i = 2) of a block from its viewBox or size
function blk_size(str, i) {
    var	m = str.match(/viewBox="0 0 ([\d.]+) ([\d.]+)"/)
		|| str.match(/width="([\d.]+)px" height="([\d.]+)px"/)

	return m ? Number(m[i]) : 0
}

// entry point from cmdline
abc2svg.abc_init = function() {
	user.img_out = function(str) {
	    var	page = pages[pages.length - 1]

		switch (str.slice(0, 4)) {
		case "<div":			// new page
			if (page.length)
				pages.push([])
			break
		case "<svg":
			page.push(str)
			break
		}
	}
}

abc2svg.abc_end = function() {
    var	i, j, y, blk, page,
	cfmt = abc.cfmt(),
	ht = cfmt.pageheight || 0,
	w = 0

	if (ended)
		return
	ended = true
	if (!pages[0].length)
		return
	for (i = 0; i < pages.length; i++) {
		y = 0
		for (j = 0; j < pages[i].length; j++) {
			y += blk_size(pages[i][j], 2)
			w = Math.max(w, blk_size(pages[i][j], 1))
		}
		if (!cfmt.pageheight && y > ht)
			ht = y
	}
	abc2svg.print('<svg xmlns="http://www.w3.org/2000/svg" version="1.1" xmlns:xlink="http://www.w3.org/1999/xlink"')
	abc2svg.print(' viewBox="0 0 ' + Math.ceil(w || cfmt.pagewidth) + ' ' + Math.ceil(ht) + '">')
	for (i = 0; i < pages.length; i++) {
		page = pages[i]
		if (i)
			abc2svg.print('<!--PAGE_BREAK-->')
		y = 0
		for (j = 0; j < page.length; j++) {
			blk = page[j]
			abc2svg.print(blk.replace(/^<svg/, '<svg y="' + y.toFixed(1) + '"'))
			y += blk_size(blk, 2)
		}
	}
	abc2svg.print('</svg>')
}
